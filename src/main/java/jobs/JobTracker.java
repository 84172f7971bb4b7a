package jobs;

import java.util.HashSet;
import java.util.Set;

/** Knows the ids of the active jobs of its owner's runner. */
public final class JobTracker {
    public static final class Owner {
        public JobRunner runner;
    }

    public final Owner owner = new Owner();
    public final Set<Integer> activeIds = new HashSet<>();
}

package jobs;

import java.util.ArrayList;
import java.util.List;

/** Holds the jobs waiting to run; a cancelled job leaves the list. */
public final class JobRunner {
    public final List<Job> pending = new ArrayList<>();

    public void cancel(Job job) {
        pending.remove(job);
    }
}

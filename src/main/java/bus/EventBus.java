package bus;

import java.util.ArrayList;
import java.util.List;

/** Keeps the events posted to it, in order. */
public final class EventBus {
    public final List<Event> posted = new ArrayList<>();

    public void post(Event event) {
        posted.add(event);
    }
}

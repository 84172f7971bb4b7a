package app.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the events that the app posts, in order.
 */
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    public final List<Object> posted = new ArrayList<>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void post(Object event) {
        posted.add(event);
    }
}

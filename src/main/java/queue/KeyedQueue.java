package queue;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;

import androidx.fragment.app.u_2;
import bus.Event;

/** Lists of items by key, and a queue of events waiting to be posted. */
public final class KeyedQueue {
    public final HashMap<String, LinkedList<u_2>> lists = new HashMap<>();
    public final ArrayDeque<Event> events;

    public KeyedQueue(int capacity) {
        events = new ArrayDeque<>(capacity);
    }

    public static void add(LinkedList list, u_2 item) {
        list.add(item);
    }

    public Event poll() {
        return events.poll();
    }
}

package queue;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;

import androidx.fragment.app.QueueItem;
import bus.Event;

/** Lists of items by key, and a queue of events waiting to be posted. */
public final class KeyedQueue {
    public final HashMap<String, LinkedList<QueueItem>> lists = new HashMap<>();
    public final ArrayDeque<Event> events;

    public KeyedQueue(int capacity) {
        events = new ArrayDeque<>(capacity);
    }

    public static void add(LinkedList<QueueItem> list, QueueItem item) {
        list.add(item);
    }

    public Event poll() {
        return events.poll();
    }
}

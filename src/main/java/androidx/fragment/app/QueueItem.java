package androidx.fragment.app;

/** An item kept in a KeyedQueue list. */
public final class QueueItem {
}

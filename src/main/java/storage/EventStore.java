/*
 * A single list of Events shared by the whole process.
 */
package storage;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The node's events, one store for the process.
 */
public final class EventStore {
    private static final EventStore INSTANCE = new EventStore();
    /**
     * A copy-on-write list, so a reader iterates over a snapshot even while add runs.
     */
    public final List<Event> events = new CopyOnWriteArrayList<>();

    /**
     * The context is not read; every call returns the same instance.
     */
    public static EventStore getInstance(Context context) {
        return INSTANCE;
    }

    public void add(Event event) {
        events.add(event);
    }
}

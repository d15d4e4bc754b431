/*
 * An immutable pair of strings: an event type and its content.
 */
package storage;

public final class Event {
    public final String type;
    public final String content;

    public Event(String type, String content) {
        this.type = type;
        this.content = content;
    }
}

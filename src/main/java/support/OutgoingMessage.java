/*
 * Holds a single Message reference, fixed at construction.
 */
package support;

import net.Message;

/**
 * A message queued on a QUIC connection as one request.
 */
public final class OutgoingMessage {
    public final Message message;

    public OutgoingMessage(Message message) {
        this.message = message;
    }
}

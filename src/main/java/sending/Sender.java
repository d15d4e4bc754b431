/*
 * A ThrottleOwner that queues frames per encryption level and can be told to resume; Throttle
 * calls resume once its counter drops below zero.
 */
package sending;

import frames.Sizable;

import functions.ThrottleOwner;

import java.util.function.Consumer;

import net.luminis.quic.common.EncryptionLevel;

public interface Sender extends ThrottleOwner {
    void resume();

    /**
     * Queues the frame at the level; lost is called with it if it has to be sent again.
     */
    void send(Sizable frame, EncryptionLevel level, Consumer lost);
}

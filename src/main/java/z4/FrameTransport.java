/*
 * Sends frames in two ways: send queues a ready frame, while schedule builds the frame only at
 * send time. Both take a Scheduler and a callback for lost frames. As the tests show, scheduled
 * frames appear only after flush.
 */
package z4;

import java.util.function.Consumer;
import java.util.function.Function;

import r4.Scheduler;
import w4.Sizable;

/**
 * Sends frames; lost frames are handed to their callback.
 */
public interface FrameTransport extends Transport {
    /**
     * The supplier runs at send time with the room it may fill, at least minimumSize; null sends nothing.
     */
    void schedule(Function<Integer, Sizable> supplier, int minimumSize, Scheduler scheduler, Consumer<Sizable> lost);

    void send(Sizable frame, Scheduler scheduler, Consumer<Sizable> lost);

    void flush();
}

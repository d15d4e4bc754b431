// Stand-in for the QUIC connection engine's frame sender: runs the scheduled frame suppliers on flush and keeps the frames.
package z4;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.function.Function;

import r4.Scheduler;
import w4.Sizable;

public final class QueueTransport implements FrameTransport {
    private record Task(Function<Integer, Sizable> supplier, int minimumSize) {
    }

    public final LinkedBlockingQueue<Sizable> frames = new LinkedBlockingQueue<>();
    private final ConcurrentLinkedQueue<Task> tasks = new ConcurrentLinkedQueue<>();
    private final AtomicBoolean flushing = new AtomicBoolean(false);
    private final int maxFrameSize;

    public QueueTransport(int maxFrameSize) {
        this.maxFrameSize = maxFrameSize;
    }

    @Override
    public void schedule(Function<Integer, Sizable> supplier, int minimumSize, Scheduler scheduler, Consumer<Sizable> lost) {
        tasks.add(new Task(supplier, minimumSize));
    }

    @Override
    public void send(Sizable frame, Scheduler scheduler, Consumer<Sizable> lost) {
        schedule(size -> frame, 0, scheduler, lost);
    }

    /**
     * Suppliers may schedule and flush again while running; the outer flush runs what they add.
     */
    @Override
    public void flush() {
        while (!tasks.isEmpty() && flushing.compareAndSet(false, true)) {
            try {
                for (Task task; (task = tasks.poll()) != null; ) {
                    var frame = task.supplier.apply(Math.max(maxFrameSize, task.minimumSize));
                    if (frame != null) frames.add(frame);
                }
            } finally {
                flushing.set(false);
            }
        }
    }
}

/*
 * Holds atomic throttle state shared across threads: a pending counter, an interval, a deadline, a
 * last time and the owner to resume. checkExpiry changes nothing until the counter is negative; it
 * then applies LongStep(1) and resumes the owner.
 */
package functions;

import java.time.Instant;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import sending.Sender;

public final class Throttle implements Expiring {

    public static final int DEFAULT_STATE = 0;

    public final AtomicLong pending = new AtomicLong(DEFAULT_STATE);
    public final AtomicLong intervalMillis = new AtomicLong(12000L);
    /**
     * Starts at Long.MAX_VALUE, so a deadline comparison treats any finite timeout as earlier.
     */
    public final AtomicLong deadline = new AtomicLong(Long.MAX_VALUE);
    public final AtomicReference<Instant> lastTime = new AtomicReference<>(Instant.MIN);
    public final ThrottleOwner owner;

    public Throttle(ThrottleOwner owner) {
        this.owner = owner;
    }

    public void checkExpiry() {
        // only acts once the pending counter has dropped below zero
        if (this.pending.get() < DEFAULT_STATE) {
            this.pending.updateAndGet(new LongStep(1));
            ((Sender) this.owner).resume();
        }
    }
}

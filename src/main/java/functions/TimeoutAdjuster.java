/*
 * Lengthens a timeout by the source's count, choosing the formula by comparing the timeout with
 * the throttle's current deadline.
 */
package functions;

import java.util.function.LongUnaryOperator;

import counts.CountSource;

public final class TimeoutAdjuster implements LongUnaryOperator {
    public final Throttle throttle;
    public final CountSource source;

    public TimeoutAdjuster(Throttle throttle, CountSource source) {
        this.throttle = throttle;
        this.source = source;
    }

    @Override
    public long applyAsLong(long timeoutMillis) {
        long deadline = this.throttle.deadline.get();
        int capacity = this.source.count();
        if (timeoutMillis < deadline) {
            // Before the deadline the count is added directly: 500 with a count of 8 gives 508.
            return timeoutMillis + capacity;
        } else {
            // Computed in long: a timeout of 2400 with a count of 10 gives 10*1200/2400 + 2400 =
            // 2405.
            return capacity * 1200L / timeoutMillis + timeoutMillis;
        }
    }
}

/*
 * Adds the fixed step to each value, so LongStep(1) used as an updater counts up by one; the long
 * sum wraps on overflow.
 */
package functions;

import java.util.function.LongUnaryOperator;

public final class LongStep implements LongUnaryOperator {
    public final int step;

    public LongStep(int step) {
        this.step = step;
    }

    @Override
    public long applyAsLong(long value) {
        return value + this.step;
    }
}

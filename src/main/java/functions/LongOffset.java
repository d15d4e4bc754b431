/*
 * Subtracts a fixed int offset from each long it is given, so an offset of 3 maps 10 to 7.
 */
package functions;

import java.util.function.LongUnaryOperator;

public final class LongOffset implements LongUnaryOperator {
    public final int offset;

    public LongOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public long applyAsLong(long value) {
        return value - this.offset;
    }
}

/*
 * Applied repeatedly, kind 1 never lowers a value: current 5 with value 3 stays 5, and current 2
 * becomes 3.
 */
package y4;

import java.util.function.IntUnaryOperator;

/**
 * Kind 1 keeps the larger of the current value and its own.
 */
public final class WindowOp implements IntUnaryOperator {
    public final int value;
    public final int kind;

    public WindowOp(int value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public int applyAsInt(int current) {
        return kind == 1 ? Math.max(current, value) : current;
    }
}

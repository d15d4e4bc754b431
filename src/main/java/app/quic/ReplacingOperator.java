/*
 * A UnaryOperator that ignores its input and always returns the fixed replacement; with
 * AtomicReference.updateAndGet it acts as a plain set.
 */
package app.quic;

import java.util.function.UnaryOperator;

public final class ReplacingOperator implements UnaryOperator {
    public final String replacement;

    public ReplacingOperator(String replacement) {
        this.replacement = replacement;
    }

    @Override
    public final Object apply(Object value) {
        String current = (String) value;

        return this.replacement;
    }

}

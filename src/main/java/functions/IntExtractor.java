/*
 * Maps an object to an int; the kind fixed at construction picks both the cast and the value read.
 * An argument of the wrong type throws ClassCastException at the cast.
 */
package functions;

import java.util.Map;
import java.util.function.ToIntFunction;

import counts.CountSource;
import messages.ByteFields;
import sizes.Sizable;
import tokens.Token;

/**
 * Reads an int from its argument; {@code kind} selects the argument type and the value read.
 */
public final class IntExtractor implements ToIntFunction<Object> {
    public final int kind;

    public IntExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(Object arg) {
        switch (this.kind) {
            case 0:
                return ((CountSource) arg).count();
            case 1:
                return ((Map.Entry<Integer, ?>) arg).getKey();
            case 2:
                return ((Sizable) arg).size();
            case 3:
                return ((Sizable) arg).size();
            case 4:
                return ((Sizable) arg).size();
            case 5:
                // One more than the payload length, so a 4-byte payload yields 5.
                return ((ByteFields.PrefixedBytes) arg).data.length + 1;
            default:
                // Any kind outside 0 to 5 falls through to here.
                return ((Token) arg).hashCode();
        }
    }
}

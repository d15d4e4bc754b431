/*
 * Returns a length for an object, with the kind fixed at construction picking the cast and the
 * measure: a count, a UTF-8 byte length, a DER encoding length, a raw array length or an
 * envelope's byte length.
 */
package functions;

import counts.CountSource;
import messages.ByteFields;
import messages.Envelope;

import java.nio.charset.StandardCharsets;
import java.util.function.ToIntFunction;

import javax.security.auth.x500.X500Principal;

/**
 * Computes an encoded length of its argument; {@code kind} selects the argument type.
 */
public final class SizeExtractor implements ToIntFunction<Object> {
    public final int kind;

    public SizeExtractor(int kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(Object arg) {
        switch (this.kind) {
            case 0:
                return ((CountSource) arg).count();
            case 1:
                return ((CountSource) arg).count();
            case 2:
                // Counts encoded bytes, not chars, so "é" gives 2.
                return ((String) arg).getBytes(StandardCharsets.UTF_8).length;
            case 3:
                return ((X500Principal) arg).getEncoded().length;
            case 4:
                // Adds 6 to the payload length, so 10 data bytes give 16.
                return ((ByteFields.SuffixedBytes) arg).data.length + 2 + 4;
            case 5:
                return ((byte[]) arg).length;
            case 6:
                return ((Envelope) arg).getBytes().length;
            case 7:
                return ((Envelope) arg).getBytes().length;
            case 8:
                return ((byte[]) arg).length;
            default:
                // Kinds 6, 7 and any value above 8 all measure an Envelope.
                return ((Envelope) arg).getBytes().length;
        }
    }
}

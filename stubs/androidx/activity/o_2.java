// Replacement for a shared helper class of the app's shrunk build (not served): each area adds the methods it calls.
package androidx.activity;

import java.util.HexFormat;

public final class o_2 {

    /**
     * Length of the QUIC variable-length encoding of v.
     */
    public static int m(long v) {
        if (v < 64) {
            return 1;
        } else if (v < 16384) {
            return 2;
        } else if (v < 1073741824) {
            return 4;
        }
        return 8;
    }

    /**
     * Lowercase hex, no separator.
     */
    public static String n(byte[] b) {
        return HexFormat.of().formatHex(b);
    }
}

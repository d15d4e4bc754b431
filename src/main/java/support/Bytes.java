/*
 * Joins byte arrays end to end in argument order; with no arguments it returns an empty array.
 */
package support;

import java.io.ByteArrayOutputStream;

public final class Bytes {

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}

/*
 * copy returns a new array with the same bytes, and a null input throws.
 */
package binary;

public final class ByteArrays {

    public static byte[] copy(byte[] bytes) {
        return bytes.clone();
    }
}

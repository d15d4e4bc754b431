/*
 * Nests two holders of a byte array, each keeping the array it is given; neither adds a prefix or
 * suffix itself.
 */
package messages;

public final class ByteFields {

    public static final class PrefixedBytes {
        public final byte[] data;

        public PrefixedBytes(byte[] data) {
            this.data = data;
        }
    }

    public static final class SuffixedBytes {
        public final byte[] data;

        public SuffixedBytes(byte[] data) {
            this.data = data;
        }
    }
}

// Replacement of protobuf's ByteString for the R8 names the code calls (d, f_2, a).
package com.google.protobuf;

public abstract class ByteString {

    /**
     * A copy of bytes.
     */
    public static f_2 d(byte[] bytes) {
        return new f_2(bytes.clone());
    }

    /**
     * The bytes held.
     */
    public abstract byte[] a();

    public static final class f_2 extends ByteString {
        private final byte[] bytes;

        f_2(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public byte[] a() {
            return bytes;
        }
    }
}

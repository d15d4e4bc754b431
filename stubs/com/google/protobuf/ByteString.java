// Replacement of protobuf's ByteString with the members the code calls.
package com.google.protobuf;

public abstract class ByteString {

    /**
     * A copy of bytes.
     */
    public static ByteString copyFrom(byte[] bytes) {
        return new LiteralByteString(bytes.clone());
    }

    /**
     * The bytes held.
     */
    public abstract byte[] toByteArray();

    private static final class LiteralByteString extends ByteString {
        private final byte[] bytes;

        LiteralByteString(byte[] bytes) {
            this.bytes = bytes;
        }

        @Override
        public byte[] toByteArray() {
            // Returns the held array itself, where protobuf's ByteString returns a new copy.
            return bytes;
        }
    }
}

/*
 * Keeps the given array itself, and since equals is not overridden, equality stays identity.
 */
package core;

/**
 * A content key, as bytes.
 */
public final class Key {
    public final byte[] bytes;

    public Key(byte[] bytes) {
        this.bytes = bytes;
    }
}

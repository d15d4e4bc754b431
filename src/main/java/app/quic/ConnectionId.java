/*
 * Wraps a byte array so that it can serve as a value key: equality and hashing follow the array
 * contents, not identity.
 */
package app.quic;

import java.util.Arrays;

import net.luminis.quic.util.Bytes;

public final class ConnectionId {
    public final byte[] bytes;

    public ConnectionId(byte[] bytes) {
        // The array reference is stored as given, so changing its bytes later changes the hash of
        // a key that is already stored.
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ConnectionId src &&
                Arrays.equals(bytes, src.bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "ConnectionSource[" + Bytes.bytesToHex(bytes) + "]";
    }
}

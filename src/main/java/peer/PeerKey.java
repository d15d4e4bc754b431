/*
 * toString gives lowercase hex with no separators, so a key of bytes 0x12 0x20 prints as 1220.
 */
package peer;

import java.util.HexFormat;

/**
 * A peer's id bytes (the identity multihash of its public key).
 */
public final class PeerKey {
    public final byte[] bytes;

    public PeerKey(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public String toString() {
        return HexFormat.of().formatHex(bytes);
    }
}

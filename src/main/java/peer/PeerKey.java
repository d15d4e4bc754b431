package peer;

import java.util.Arrays;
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
    public boolean equals(Object o) {
        return o instanceof PeerKey && Arrays.equals(bytes, ((PeerKey) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return HexFormat.of().formatHex(bytes);
    }
}

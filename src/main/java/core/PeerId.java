/*
 * Equality and hash follow the array contents, so PeerIds built from distinct arrays holding the
 * same bytes match as map keys.
 */
package core;

import java.util.Arrays;

/**
 * A peer's id bytes.
 */
public final class PeerId {
    public final byte[] bytes;

    public PeerId(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PeerId && Arrays.equals(bytes, ((PeerId) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}

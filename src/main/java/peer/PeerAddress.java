package peer;

import java.net.InetSocketAddress;
import java.util.Objects;

public final class PeerAddress {
    public final PeerKey key;
    public final InetSocketAddress address;

    private PeerAddress(PeerKey key, InetSocketAddress address) {
        this.key = key;
        this.address = address;
    }

    public static PeerAddress of(PeerKey key, InetSocketAddress address) {
        return new PeerAddress(key, address);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PeerAddress && Objects.equals(key, ((PeerAddress) o).key)
                && Objects.equals(address, ((PeerAddress) o).address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, address);
    }
}

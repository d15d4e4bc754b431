/*
 * Instances come only from of, because the constructor is private; equals is not overridden, so
 * each instance differs from every other.
 */
package peer;

import java.net.InetSocketAddress;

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
}

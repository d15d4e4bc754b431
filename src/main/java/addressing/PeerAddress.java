/*
 * Makes a socket address usable as a set or map key, with equals and hashCode taken wholly from
 * the wrapped InetSocketAddress.
 */
package addressing;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * A dialable address; equal when the socket addresses are equal.
 */
public final class PeerAddress {
    public final InetSocketAddress address;

    public PeerAddress(InetSocketAddress address) {
        this.address = address;
    }

    /**
     * True for the wildcard, loopback, link-local and site-local (private) addresses.
     */
    public static boolean isLocal(InetAddress address) {
        // Any one category is enough, so a public routable address is the only kind that returns
        // false.
        return address.isAnyLocalAddress() || address.isLoopbackAddress()
                || address.isLinkLocalAddress() || address.isSiteLocalAddress();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PeerAddress && address.equals(((PeerAddress) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}

/*
 * port and hostAddress read fixed positions 3 and 1 of parts, so parts must follow the five-part
 * layout. port throws NumberFormatException when that entry is not numeric.
 */
package core;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * A peer's QUIC address as multiaddr parts: {"ip4", host, "udp", port, "quic-v1"}.
 */
public final class PeerAddress {
    public final PeerId peerId;
    public final String[] parts;

    public PeerAddress(PeerId peerId, String... parts) {
        this.peerId = peerId;
        this.parts = parts;
    }

    public int port() {
        return Integer.parseInt(parts[3]);
    }

    public InetAddress hostAddress() throws UnknownHostException {
        // A literal ip4 text is parsed without a name lookup.
        return InetAddress.getByName(parts[1]);
    }

    public static boolean isLocal(InetAddress address) {
        return addressing.PeerAddress.isLocal(address);
    }
}

/*
 * Holds the addressing PeerAddress it was dialled to, fixed at construction.
 */
package peers;

import addressing.PeerAddress;

/**
 * A dialled connection to an address.
 */
public final class Connection {
    public final PeerAddress address;

    public Connection(PeerAddress address) {
        this.address = address;
    }
}

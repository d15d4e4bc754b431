/*
 * Holds the peer as seen from the connection and the protocol strings it listed, in the order they
 * were read.
 */
package net;

import java.util.List;

import core.PeerInfo;

public final class IdentifyResult {
    public final PeerInfo peer;
    public final List<String> protocols;

    public IdentifyResult(PeerInfo peer, List<String> protocols) {
        this.peer = peer;
        this.protocols = protocols;
    }
}

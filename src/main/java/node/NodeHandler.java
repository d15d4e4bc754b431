/*
 * A PeerListener that keeps a reference to the Node it serves.
 */
package node;

import peers.PeerListener;

/**
 * The node's listener of dialled peers.
 */
public final class NodeHandler implements PeerListener {
    public final Node node;

    public NodeHandler(Node node) {
        this.node = node;
    }
}

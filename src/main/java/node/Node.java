/*
 * Keeps a concurrent set of dialled peer addresses. getPeerStore returns the live set, not a copy,
 * so additions made by callers show up here.
 */
package node;

import addressing.PeerAddress;
import core.PeerId;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.AbstractHost;

/**
 * The local node; subclasses give dial.
 */
public abstract class Node extends AbstractHost {
    private final Set<PeerAddress> peerStore = ConcurrentHashMap.newKeySet();

    protected Node(PeerId self) {
        super(self);
    }

    /**
     * The addresses of peers dialled successfully.
     */
    public Set<PeerAddress> getPeerStore() {
        return peerStore;
    }
}

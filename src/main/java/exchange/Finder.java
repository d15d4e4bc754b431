/*
 * Bundles the routing and connector used to reach providers with two concurrent sets of peer ids,
 * so several threads can record outcomes at once.
 */
package exchange;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import core.PeerId;
import node.Connector;

/**
 * Finds providers through routing and connects to them; remembers connected and failed peers.
 */
public final class Finder {
    public final Routing routing;
    public final Connector connector;
    public final Set<PeerId> failed = ConcurrentHashMap.newKeySet();
    public final ConcurrentHashMap.KeySetView<PeerId, Boolean> connected = ConcurrentHashMap.newKeySet();

    public Finder(Routing routing, Connector connector) {
        this.routing = routing;
        this.connector = connector;
    }

    /**
     * RefreshTask only carries the Finder whose state it works on.
     */
    public static final class RefreshTask {
        public final Finder finder;

        public RefreshTask(Finder finder) {
            this.finder = finder;
        }
    }
}

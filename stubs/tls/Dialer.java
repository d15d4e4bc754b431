// Stand-in for the node's swarm dialer: every dial succeeds at once, nothing is sent.
package tls;

import addressing.PeerAddress;

import java.util.concurrent.CompletableFuture;

import peers.Connection;
import peers.PeerListener;

public final class Dialer {
    public final Config config;

    public Dialer(Config config) {
        this.config = config;
    }

    public CompletableFuture<Connection> dial(PeerAddress address) {
        return CompletableFuture.completedFuture(new Connection(address));
    }

    public static final class Config {
        public final PeerListener listener;

        public Config(PeerListener listener) {
            this.listener = listener;
        }
    }
}

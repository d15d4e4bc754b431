/*
 * connect starts reaching a peer and reports the outcome through the returned future.
 */
package node;

import java.util.concurrent.CompletableFuture;

import core.PeerInfo;

public interface Connector {

    CompletableFuture<?> connect(PeerInfo peer);
}

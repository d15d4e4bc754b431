package filter;

import java.util.function.Function;

import peer.PeerKey;

/**
 * Gate for peers: true rejects the peer.
 */
public interface PeerFilter extends Function<PeerKey, Boolean> {
}

/*
 * Holds one peer's Endpoint, set once at construction and returned unchanged.
 */
package peers;

import addressing.Endpoint;

public final class PeerInfo {
    private final Endpoint endpoint;

    public PeerInfo(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public Endpoint getEndpoint() {
        return endpoint;
    }
}

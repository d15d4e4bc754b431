/*
 * Adds a final keepAlive flag to the library's QUIC TransportParameters, fixed at construction.
 */
package host;

import net.luminis.quic.impl.TransportParameters;

public final class PeerTransportParameters extends TransportParameters {
    public final boolean keepAlive;

    public PeerTransportParameters(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}

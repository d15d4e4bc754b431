package host;

import connection.TransportParameters;

public final class PeerTransportParameters extends TransportParameters {
    public final boolean keepAlive;

    public PeerTransportParameters(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }
}

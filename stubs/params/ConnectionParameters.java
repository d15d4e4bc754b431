// Stand-in for the QUIC engine's connection parameters: the server's own destination id.
package params;

public final class ConnectionParameters {
    public final byte[] destinationId;

    public ConnectionParameters(byte[] destinationId) {
        this.destinationId = destinationId;
    }
}

// Stand-in for the QUIC client engine's version enum.
package connection;

public enum QuicVersion {
    V1
}

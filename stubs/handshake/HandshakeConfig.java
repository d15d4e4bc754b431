// Stand-in for the QUIC engine's TLS handshake configuration (a marker here).
package handshake;

public interface HandshakeConfig {
}

// Stand-in for the TLS engine's certificate encoder (a marker here).
package handshake;

public final class CertificateEncoder {
}

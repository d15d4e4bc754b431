// Stand-in for the QUIC client engine's TLS engine: holds what checks the server.
package handshake;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.X509TrustManager;

public final class TlsEngine {
    public X509TrustManager trustManager;
    public HostnameVerifier verifier;
}

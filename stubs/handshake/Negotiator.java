// Stand-in for the TLS engine's cipher negotiation: the client's and the server's cipher suites.
package handshake;

import java.util.Collection;
import java.util.List;

import net.luminis.tls.TlsConstants.CipherSuite;

public final class Negotiator {
    public static List<CipherSuite> supportedCiphers = List.of(CipherSuite.TLS_AES_128_GCM_SHA256);
    public final Collection<CipherSuite> serverCiphers;

    public Negotiator(Collection<CipherSuite> serverCiphers) {
        this.serverCiphers = serverCiphers;
    }
}

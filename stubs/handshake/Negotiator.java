// Stand-in for the TLS engine's cipher negotiation: the client's and the server's cipher suites.
package handshake;

import crypto.CipherSuite;

import java.util.Collection;
import java.util.List;

public final class Negotiator {
    public static List<CipherSuite> supportedCiphers = List.of(CipherSuite.TLS_AES_128_GCM_SHA256);
    public final Collection<CipherSuite> serverCiphers;

    public Negotiator(Collection<CipherSuite> serverCiphers) {
        this.serverCiphers = serverCiphers;
    }
}

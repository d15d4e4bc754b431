// Stand-in for the TLS engine's cipher negotiation: the client's and the server's cipher suites.
package handshake;

import java.util.Collection;

import net.luminis.tls.TlsConstants.CipherSuite;

public final class Negotiator {
    public final Collection<CipherSuite> serverCiphers;

    public Negotiator(Collection<CipherSuite> serverCiphers) {
        this.serverCiphers = serverCiphers;
    }
}

/*
 * Screens each new QUIC connection before the application sees it. It takes the peer key from the
 * remote TLS certificate, asks the gate whether to reject it, and then stores the key on the
 * connection. Only after that does it pass a ConnectionAdapter to the handler.
 */
package tls;

import app.quic.PacketHandler;

import filter.PeerFilter;

import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import quic.QuicConnection;

public final class GatedConnectionHandler extends PacketHandler {

    public final Function gate;
    public final Consumer handler;

    public GatedConnectionHandler(PeerFilter gate, Consumer handler) {
        this.gate = gate;
        this.handler = handler;
    }

    @Override
    public void handlePacket(QuicConnection connection) {

        var connectionAdapter = new ConnectionAdapter(connection);

        try {
            X509Certificate cert = Objects.requireNonNull(connection.getRemoteCertificate());
            var peerKey = PeerCertificate.extractPeerKey(cert);

            // A gate result of true means the peer is blocked; the thrown exception leads to the
            // close below.
            if ((Boolean) gate.apply(peerKey)) {
                throw new Exception("Peer is gated " + peerKey);
            }
            // This stores the key that ConnectionAdapter.getRemotePeerKey later reads.
            connection.setPeerAttribute(peerKey);
        } catch (Throwable t) {
            // Any failure here closes the connection and returns, so the handler never sees it: a
            // missing certificate, a bad extension, a failed signature or a gated peer.
            connection.close();
            int level = TlsTransport.logLevel;
            return;
        }

        try {
            // Exceptions from the handler are caught so they do not escape handlePacket.
            handler.accept(connectionAdapter);
        } catch (Throwable throwable) {
            // ignore
            int level = TlsTransport.logLevel;
        }
    }
}

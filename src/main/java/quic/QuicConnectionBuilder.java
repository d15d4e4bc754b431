/*
 * Builds a QUIC client connection to a peer for the libp2p application protocol. connect obtains
 * the connection from createConnection, sets the remote peer id, calls connect() on it, optionally
 * enables keep-alive, and wraps the result in a ConnectionAdapter. createConnection fills a fresh
 * builder instance from the peer address, transport parameters and certificate, checks the
 * required fields, then constructs QuicClientConnection with one cipher suite and installs a
 * peer-id-based trust manager on its TLS engine. Missing fields raise IllegalStateException, while
 * failures while constructing the connection are rethrown as ConnectException.
 */
package quic;

import handshake.TlsEngine;

import core.PeerAddress;

import host.ConnectionHandler;
import host.PeerTransportParameters;

import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import tls.ClientHandler;
import tls.ConnectionAdapter;
import tls.PeerCertificate;
import tls.PeerTrustManager;
import tls.StreamAcceptor;

import connection.QuicClientConnection;

import net.luminis.quic.QuicConnection.QuicVersion;
import net.luminis.quic.impl.TransportParameters;
import net.luminis.tls.TlsConstants.CipherSuite;

/**
 * Builder used for building {@link QuicClientConnection} objects.
 * <p/>
 * Required:
 * <ul>
 * <li>
 * {@link InetSocketAddress Address}
 * </li>
 * <li>
 * Transport parameters
 * </li>
 * <li>
 * Application ALPN
 * </li>
 * <li>
 * Local certificate and private key
 * </li>
 * </ul>
 * Default:
 * <ul>
 * <li>
 * {@link QuicVersion version}
 * </li>
 * <li>
 * One cipher-suite
 * </li>
 * </ul>
 * Optional:
 * <ul>
 * <li>
 * Initial RTT
 * </li>
 * </ul>
 */
public final class QuicConnectionBuilder {
    /**
     * Starting value for the two static counters below.
     */
    public static final int DEFAULT_VALUE = 0;
    public InetSocketAddress address;
    /**
     * Nullable: null means no initial RTT is set; any set value must be at least 1.
     */
    public Integer initialRtt;
    public QuicVersion version;
    public String applicationProtocol;
    public X509Certificate certificate;
    public PrivateKey privateKey;
    public TransportParameters transportParameters;
    /**
     * When non-null, this replaces the trust manager on the new connection's TLS engine.
     */
    public X509TrustManager trustManager;
    /**
     * Static, so one counter is shared by every builder instance and thread.
     */
    private static final AtomicInteger streamId = new AtomicInteger(DEFAULT_VALUE);
    private static final AtomicInteger packetNumberSpace = new AtomicInteger(DEFAULT_VALUE);

    /**
     * Segédfüggvény a libp2p kapcsolat létrehozásához.
     */
    public static ConnectionAdapter connect(
            ClientHandler selector,
            PeerAddress addressInfo,
            PeerTransportParameters transportParameters,
            PeerCertificate localCertificate
    ) {
        // connect passes no shared datagram socket, so the last argument is null.
        final QuicClientConnection quicConnection = createConnection(selector, addressInfo, transportParameters, localCertificate, null);
        // The remote peer id is set before connect() is called on the connection.
        quicConnection.setRemotePeer(addressInfo.peerId);
        quicConnection.connect();
        // Keep-alive is enabled only when the caller's transport parameters ask for it, and only
        // after connect() returns.
        if (transportParameters.keepAlive) {
            quicConnection.keepAlive();
        }

        return new ConnectionAdapter(quicConnection);
    }

    /**
     * Lombok's SneakyThrows lets the checked ConnectException below escape without a throws
     * clause.
     */
    @SneakyThrows
    public static QuicClientConnection createConnection(
            ConnectionHandler selector,
            PeerAddress addressInfo,
            PeerTransportParameters transportParameters,
            PeerCertificate certificate,
            DatagramSocket multiplexedSocket
    ) {
        final QuicConnectionBuilder connectionBuilder = new QuicConnectionBuilder();
        connectionBuilder.certificate = certificate.certificate;
        connectionBuilder.privateKey = certificate.privateKey;
        // The host text comes from the second element of the address parts and the port from
        // port().
        connectionBuilder.address = new InetSocketAddress(addressInfo.parts[1].toString(), addressInfo.port());
        connectionBuilder.applicationProtocol = "libp2p";
        connectionBuilder.transportParameters = transportParameters;
        // The trust manager is built from the expected peer id of the remote side.
        connectionBuilder.trustManager = new PeerTrustManager(addressInfo.peerId);
        connectionBuilder.version = QuicVersion.V1;

        // If the locality check throws, isLocalhost stays false and no initial RTT is set.
        boolean isLocalhost = false;
        try {
            isLocalhost = PeerAddress.isLocal(addressInfo.hostAddress());
        } catch (Throwable throwable) {
            addressInfo.toString();
        }

        if (isLocalhost) {
            // Local peers get an initial RTT of 100, which passes the check that the value is at
            // least 1.
            connectionBuilder.initialRtt = 100;
        }

        final StreamAcceptor streamAcceptor = new StreamAcceptor(selector, 1);

        // These checks sit outside the try block, so their exceptions reach the caller unchanged
        // instead of becoming ConnectException.
        if (connectionBuilder.address == null) {
            throw new IllegalStateException(
                    "Cannot create connection when address is not set");
        }

        // Null skips this check; for example 0 is rejected and 100 is accepted.
        if (connectionBuilder.initialRtt != null && connectionBuilder.initialRtt < 1) {
            throw new IllegalArgumentException(
                    "Initial RTT must be larger than 0.");
        }

        if (connectionBuilder.transportParameters == null) {
            throw new IllegalStateException(
                    "Connection requires transport parameters");
        }

        if (connectionBuilder.applicationProtocol == null) {
            throw new IllegalStateException(
                    "Connection requires application protocol");
        }

        if (connectionBuilder.version == null) {
            throw new IllegalStateException(
                    "Connection requires quic version");
        }

        try {
            // Only one cipher suite is offered; the list is wrapped unmodifiable when passed to
            // the constructor.
            List<CipherSuite> cipherSuites = new ArrayList<>(
                    List.of(CipherSuite.TLS_AES_128_GCM_SHA256)
            );

            QuicClientConnection connection = new QuicClientConnection(connectionBuilder.applicationProtocol,
                    connectionBuilder.address,
                    connectionBuilder.version,
                    connectionBuilder.initialRtt,
                    Collections.unmodifiableList(cipherSuites),
                    connectionBuilder.certificate,
                    connectionBuilder.privateKey,
                    connectionBuilder.transportParameters,
                    multiplexedSocket,
                    streamAcceptor);

            // The TLS engine is set up after construction, and its hostname verifier is replaced
            // by one that returns true for any input.
            if (connectionBuilder.trustManager != null) {
                final TlsEngine tlsEngine = connection.tlsEngine;
                tlsEngine.trustManager = connectionBuilder.trustManager;
                tlsEngine.verifier = (hostname, session) -> true;
            }

            return connection;
        } catch (Throwable throwable) {
            // Any throwable from construction becomes a ConnectException that carries only the
            // original message.
            throw new ConnectException(throwable.getMessage());
        }
    }
}

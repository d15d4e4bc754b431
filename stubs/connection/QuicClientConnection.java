// Stand-in for the QUIC client engine's connection: keeps what the builder gives it; connect() only connects its UDP socket.
package connection;

import core.PeerId;

import handshake.TlsEngine;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.SneakyThrows;

import net.Reply;
import net.Stream;
import net.StreamHandler;
import net.luminis.quic.QuicConnection.QuicVersion;
import net.luminis.quic.impl.TransportParameters;
import net.luminis.tls.TlsConstants.CipherSuite;

import quic.QuicConnection;

import support.OutgoingMessage;

import tls.StreamAcceptor;

public final class QuicClientConnection implements QuicConnection {
    private static final AtomicInteger ids = new AtomicInteger();
    public final int id = ids.incrementAndGet();
    public final String applicationProtocol;
    public final InetSocketAddress address;
    public final QuicVersion version;
    public final Integer initialRtt;
    public final List<CipherSuite> cipherSuites;
    public final X509Certificate certificate;
    public final PrivateKey privateKey;
    public final TransportParameters transportParameters;
    public final DatagramSocket socket;
    public final StreamAcceptor streamAcceptor;
    public final TlsEngine tlsEngine = new TlsEngine();
    public PeerId remotePeer;
    public boolean keepAlive;
    private Object peerAttribute;

    public QuicClientConnection(String applicationProtocol, InetSocketAddress address, QuicVersion version,
                                Integer initialRtt, List<CipherSuite> cipherSuites, X509Certificate certificate,
                                PrivateKey privateKey, TransportParameters transportParameters,
                                DatagramSocket socket, StreamAcceptor streamAcceptor) throws SocketException {
        this.applicationProtocol = applicationProtocol;
        this.address = address;
        this.version = version;
        this.initialRtt = initialRtt;
        this.cipherSuites = cipherSuites;
        this.certificate = certificate;
        this.privateKey = privateKey;
        this.transportParameters = transportParameters;
        this.socket = socket != null ? socket : new DatagramSocket();
        this.streamAcceptor = streamAcceptor;
    }

    public void setRemotePeer(PeerId peerId) {
        remotePeer = peerId;
    }

    /**
     * Only connects the UDP socket, rethrowing a SocketException unchecked; a real QUIC client
     * runs the handshake here, which never happens in this class.
     */
    @SneakyThrows
    public void connect() {
        socket.connect(address);
    }

    public void keepAlive() {
        keepAlive = true;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isConnected() {
        // True once connect has bound the socket to the address, though no QUIC session exists.
        return socket.isConnected() && !socket.isClosed();
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return address;
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        return (InetSocketAddress) socket.getLocalSocketAddress();
    }

    @Override
    public void close() {
        socket.close();
    }

    @Override
    public CompletableFuture<Reply> request(OutgoingMessage message, TimeUnit unit) {
        // Always fails, as createStream does, because no handshake is ever done here.
        return CompletableFuture.failedFuture(new IOException("no handshake"));
    }

    @Override
    public Object getPeerAttribute() {
        return peerAttribute;
    }

    @Override
    public void setPeerAttribute(Object attribute) {
        peerAttribute = attribute;
    }

    @Override
    public X509Certificate getRemoteCertificate() {
        // Null, where a connected QUIC client gives the server's certificate.
        return null;
    }

    @Override
    public CompletableFuture<Stream> createStream(StreamHandler handler) {
        return CompletableFuture.failedFuture(new IOException("no handshake"));
    }

    @Override
    public PeerId remote() {
        return remotePeer;
    }
}

/*
 * Adapts a QuicConnection to the transport-neutral Connection interface. Most methods pass
 * straight through to the QUIC connection. send wraps the message for transport and completes its
 * own future from the request's result. The remote peer's identity is read from the connection's
 * peer attribute, which GatedConnectionHandler sets after checking the certificate.
 */
package tls;

import async.CompletionForwarder;

import core.PeerId;

import java.net.InetSocketAddress;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.Connection;
import net.Message;
import net.Reply;
import net.Stream;
import net.StreamHandler;
import peer.PeerAddress;
import peer.PeerKey;
import quic.QuicConnection;
import support.OutgoingMessage;

public final class ConnectionAdapter implements Connection {

    public final QuicConnection connection;

    public ConnectionAdapter(QuicConnection connection) {
        this.connection = connection;
    }

    @Override
    public int getId() {
        return connection.getId();
    }

    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    @Override
    public InetSocketAddress getRemoteAddress() {
        return connection.getRemoteAddress();
    }

    @Override
    public void close() {
        connection.close();
    }

    @Override
    public CompletableFuture<Reply> send(Message msg) {
        // The caller gets a separate future that CompletionForwarder completes when the QUIC
        // request finishes. The request's own future is never handed out.
        CompletableFuture<Reply> future = new CompletableFuture<>();

        connection.request(
                new OutgoingMessage(msg),
                TimeUnit.SECONDS
        ).whenComplete(
                new CompletionForwarder(future, 3)
        );

        return future;
    }

    @Override
    public PeerAddress getRemotePeer() {
        var publicKey = getRemotePeerKey();
        return PeerAddress.of(publicKey, getRemoteAddress());
    }

    @Override
    public PeerKey getRemotePeerKey() {
        Object key = connection.getPeerAttribute();
        // Fails with NullPointerException if the attribute was never set, for example when the
        // certificate check did not run or failed. A value that is not a PeerKey fails at the
        // cast.
        Objects.requireNonNull(key);
        return (PeerKey) key;
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        return connection.getLocalAddress();
    }

    @Override
    public CompletableFuture<Stream> createStream(StreamHandler handler) {
        return connection.createStream(handler);
    }

    @Override
    public PeerId remote() {
        return connection.remote();
    }

}

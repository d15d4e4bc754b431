/*
 * The connection view the rest of the code works against: the identity of both ends, their socket
 * addresses, one-shot messages through send, and new streams through createStream, whose handler
 * receives the stream's events.
 */
package net;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;

import core.PeerId;
import peer.PeerAddress;
import peer.PeerKey;

public interface Connection {

    int getId();

    boolean isConnected();

    InetSocketAddress getRemoteAddress();

    InetSocketAddress getLocalAddress();

    void close();

    CompletableFuture<Reply> send(Message message);

    PeerAddress getRemotePeer();

    PeerKey getRemotePeerKey();

    CompletableFuture<Stream> createStream(StreamHandler handler);

    PeerId remote();
}

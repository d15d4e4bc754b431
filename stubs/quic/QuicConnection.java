// Stand-in for the QUIC engine's connection interface: the members the adapter and gate use.
package quic;

import core.PeerId;

import java.net.InetSocketAddress;
import java.security.cert.X509Certificate;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.Reply;
import net.Stream;
import net.StreamHandler;
import support.OutgoingMessage;

public interface QuicConnection {

    int getId();

    boolean isConnected();

    InetSocketAddress getRemoteAddress();

    InetSocketAddress getLocalAddress();

    void close();

    CompletableFuture<Reply> request(OutgoingMessage message, TimeUnit unit);

    Object getPeerAttribute();

    void setPeerAttribute(Object attribute);

    X509Certificate getRemoteCertificate();

    CompletableFuture<Stream> createStream(StreamHandler handler);

    PeerId remote();
}

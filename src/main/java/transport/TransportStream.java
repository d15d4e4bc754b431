/*
 * A stream over a QuicConnection that writes raw bytes asynchronously and keeps attributes;
 * setAttribute takes the value before the key.
 */
package transport;

import java.util.concurrent.CompletableFuture;

import quic.QuicConnection;

/**
 * A connection's stream that carries the muxed frames.
 */
public interface TransportStream {

    CompletableFuture<?> write(byte[] bytes);

    void setAttribute(Object value, String key);

    Object getAttribute(String key);

    QuicConnection getConnection();
}

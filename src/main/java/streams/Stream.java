/*
 * A Tunnel-based stream that writes and closes its output asynchronously, with each future
 * completing with the stream. It also exposes its id, whether it was the initiator, its connection
 * and its attributes.
 */
package streams;

import java.util.concurrent.CompletableFuture;

import net.Connection;

import tunnel.Tunnel;

public interface Stream extends Tunnel {

    CompletableFuture<Stream> writeOutput(byte[] bytes);

    CompletableFuture<Stream> closeOutput();

    void close();

    int getStreamId();

    boolean isInitiator();

    void setAttribute(Object value, String key);

    Object getAttribute(String key);

    Connection getConnection();
}

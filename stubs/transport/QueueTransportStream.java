// Stand-in for a connection's stream: keeps the frames written to it for a reader.
package transport;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import quic.QuicConnection;

/**
 * Each write is queued in frames and returns an already-completed future holding this stream, so
 * nothing is sent.
 */
public class QueueTransportStream implements TransportStream {
    public final LinkedBlockingQueue<byte[]> frames = new LinkedBlockingQueue<>();
    private final Map<String, Object> attributes = new ConcurrentHashMap<>();
    private final QuicConnection connection;

    public QueueTransportStream(QuicConnection connection) {
        this.connection = connection;
    }

    @Override
    public CompletableFuture<?> write(byte[] bytes) {
        frames.add(bytes);
        return CompletableFuture.completedFuture(this);
    }

    @Override
    public void setAttribute(Object value, String key) {
        attributes.put(key, value);
    }

    @Override
    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    @Override
    public QuicConnection getConnection() {
        return connection;
    }
}

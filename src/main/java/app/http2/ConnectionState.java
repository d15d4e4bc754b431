/*
 * Holds one connection's flow-control counters and per-stream maps. Each is an atomic or a
 * ConcurrentHashMap, so streams on different threads update them without an outer lock. The
 * per-stream maps are keyed by the integer stream id.
 */
package app.http2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Flow-control state of one connection, shared by its streams. The caller raises streamWindows
 * (absolute send limit per stream) and queuedTotal (connection budget), then refreshes the streams.
 */
public final class ConnectionState {
    /**
     * 1 client, 2 server.
     */
    public final int side;
    /**
     * Channels by stream id; these are the ones that get sendSettings after a limit rises.
     */
    public final Map<Integer, StreamChannel> streams = new ConcurrentHashMap<>();
    public final Map<Integer, Long> streamWindows = new ConcurrentHashMap<>();
    public final Map<Integer, Long> streamSent = new ConcurrentHashMap<>();
    public final AtomicLong queuedTotal;
    public final AtomicLong sentTotal = new AtomicLong(0);
    public final AtomicLong initialWindow;
    public final AtomicLong clientWindow;
    public final AtomicLong serverWindow;
    public final AtomicInteger openStreams = new AtomicInteger(0);

    public ConnectionState(int side, long maxData, long initialWindow, long clientWindow, long serverWindow) {
        this.side = side;
        // The connection budget starts at maxData, while sentTotal and openStreams start at zero.
        this.queuedTotal = new AtomicLong(maxData);
        this.initialWindow = new AtomicLong(initialWindow);
        this.clientWindow = new AtomicLong(clientWindow);
        this.serverWindow = new AtomicLong(serverWindow);
    }
}

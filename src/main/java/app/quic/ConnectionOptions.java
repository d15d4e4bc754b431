/*
 * Wraps each raw id in ConnectionId before using it as a key, so lookups rely on ConnectionId's
 * equality. register replaces any handler already stored under that id.
 */
package app.quic;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The server's handlers, keyed by the destination id their datagrams carry.
 */
public final class ConnectionOptions extends ConcurrentHashMap<ConnectionId, ConnectionHandler> {

    public void register(ConnectionHandler handler, byte[] id) {
        put(new ConnectionId(id), handler);
    }

    /**
     * Removes the id only while it still maps to this handler.
     */
    public void deregister(ConnectionHandler handler, byte[] id) {
        remove(new ConnectionId(id), handler);
    }
}

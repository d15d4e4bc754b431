/*
 * Pairs a ConnectionHandler with an int kind; both are fixed when the object is built.
 */
package tls;

import host.ConnectionHandler;

/**
 * Hands a client connection's incoming streams to its handler.
 */
public final class StreamAcceptor {
    public final ConnectionHandler handler;
    public final int kind;

    public StreamAcceptor(ConnectionHandler handler, int kind) {
        this.handler = handler;
        this.kind = kind;
    }
}

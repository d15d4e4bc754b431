/*
 * Implemented per connection; receive gets each datagram together with the instant it arrived.
 */
package app.quic;

import java.nio.ByteBuffer;
import java.time.Instant;

/**
 * Takes the datagrams of one destination id.
 */
public interface ConnectionHandler {

    void receive(Instant receiveTime, ByteBuffer datagram);

    void close();

    boolean isClosed();
}

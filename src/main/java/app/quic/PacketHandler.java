package app.quic;

import quic.QuicConnection;

/**
 * <p>Handles connections.</p>
 */
public abstract class PacketHandler {

    /**
     * <p>Handles the given connection.</p>
     */
    public abstract void handlePacket(QuicConnection connection);
}

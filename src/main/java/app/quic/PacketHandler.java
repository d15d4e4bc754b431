package app.quic;

import core.Packet;

/**
 * <p>Handles packets.</p>
 */
public abstract class PacketHandler {

    /**
     * <p>Handles the given packet.</p>
     */
    public abstract void handlePacket(Packet packet);
}

// Replacement of the QUIC engine's Initial packet (hands on to tech.kwik:kwik).
package packets;

import java.nio.ByteBuffer;

import net.luminis.quic.crypto.Aead;
import net.luminis.quic.impl.DecryptionException;
import net.luminis.quic.impl.InvalidPacketException;
import net.luminis.quic.impl.Version;
import net.luminis.quic.log.NullLogger;

public class InitialPacket extends net.luminis.quic.packet.InitialPacket {
    public final Version version;
    public byte[] sourceId;
    public byte[] token;

    public InitialPacket(Version version) {
        super(version);
        this.version = version;
    }

    /**
     * Removes the protection and parses the packet; an empty token is kept as null.
     */
    public void parse(ByteBuffer buffer, Aead keys, long largestPacketNumber, int idLength)
            throws DecryptionException, InvalidPacketException {
        // Unlike kwik's parse, this one takes no logger and always passes a NullLogger, so nothing
        // is logged while parsing.
        super.parse(buffer, keys, largestPacketNumber, new NullLogger(), idLength);
        sourceId = getSourceConnectionId();
        byte[] t = getToken();
        token = t == null || t.length == 0 ? null : t;
    }
}

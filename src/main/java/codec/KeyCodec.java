/*
 * Reads and writes the two-field key protobuf by hand with VarintCodec instead of a generated
 * class. A PeerKey is derived by re-encoding the key and wrapping it as an identity multihash.
 * Fields may arrive in any order, and a repeated field keeps its last value.
 */
package codec;

import crypto.PeerPublicKey;

import java.nio.ByteBuffer;

import peer.PeerKey;
import support.Bytes;

/**
 * libp2p public key protobuf {1: key type, 2: key data} and the peer id made from it.
 */
public final class KeyCodec {
    public static PeerPublicKey unmarshalPublicKey(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int type = -1;
        byte[] data = null;
        while (buffer.hasRemaining()) {
            int tag = VarintCodec.read(buffer);
            if (tag == 0x08) {
                type = VarintCodec.read(buffer);
            } else if (tag == 0x12) {
                // A length past the buffer end makes get throw BufferUnderflowException, not
                // IllegalArgumentException.
                data = new byte[VarintCodec.read(buffer)];
                buffer.get(data);
            } else {
                throw new IllegalArgumentException("unknown key field " + tag);
            }
        }
        // 1 is Ed25519, the only type read
        if (type != 1 || data == null) {
            throw new IllegalArgumentException("unsupported key type " + type);
        }
        return new PeerPublicKey(type, data);
    }

    /**
     * The identity multihash of the marshalled key.
     */
    public static PeerKey toPeerKey(PeerPublicKey key) {
        // Example: type 1 with 32 key bytes gives 08 01 12 20 followed by the key, 36 bytes in
        // all, which prefixed(0x00) then tags with 00 24.
        byte[] proto = Bytes.concat(new byte[]{0x08, (byte) key.type}, prefixed(0x12, key.data));
        return new PeerKey(prefixed(0x00, proto));
    }

    private static byte[] prefixed(int tag, byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(1 + VarintCodec.encodedSize(data.length) + data.length);
        buffer.put((byte) tag);
        VarintCodec.write(data.length, buffer);
        return buffer.put(data).array();
    }
}

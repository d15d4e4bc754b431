/*
 * Converts a peer's socket address to the binary multiaddr form and back. toBytes and fromAddress
 * mirror each other, writing protocol codes as varints through VarintCodec and the port as a
 * big-endian short. The peer id is not part of the bytes, so fromAddress takes it separately.
 * Equality and hash cover both the id and the address.
 */
package core;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Objects;

import codec.VarintCodec;

/**
 * A peer id with one address, written as a multiaddr: ip4 (4) or ip6 (41), udp (273) with a
 * two-byte port, then quic-v1 (461).
 */
public final class PeerInfo {
    public final PeerId peerId;
    public final InetSocketAddress address;

    public PeerInfo(PeerId peerId, InetSocketAddress address) {
        this.peerId = peerId;
        this.address = address;
    }

    public byte[] toBytes() {
        byte[] ip = address.getAddress().getAddress();
        // The size is the ip length plus 7: codes 4 and 41 take one varint byte, 273 and 461 take
        // two each, and the port takes two, so ip4 gives 11 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(ip.length + 7);
        // Any address that is not 4 bytes long is tagged as ip6.
        VarintCodec.write(ip.length == 4 ? 4 : 41, buffer);
        buffer.put(ip);
        VarintCodec.write(273, buffer);
        buffer.putShort((short) address.getPort());
        VarintCodec.write(461, buffer);
        return buffer.array();
    }

    /**
     * Parses a multiaddr written by toBytes; any other form throws IllegalArgumentException.
     */
    public static PeerInfo fromAddress(PeerId peerId, byte[] bytes) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(bytes);
            int code = VarintCodec.read(buffer);
            if (code != 4 && code != 41) {
                throw new IllegalArgumentException("unsupported protocol " + code);
            }
            byte[] ip = new byte[code == 4 ? 4 : 16];
            buffer.get(ip);
            if (VarintCodec.read(buffer) != 273) {
                throw new IllegalArgumentException("udp expected");
            }
            // The mask turns the signed short back into a port from 0 to 65535.
            int port = buffer.getShort() & 0xFFFF;
            if (VarintCodec.read(buffer) != 461 || buffer.hasRemaining()) {
                throw new IllegalArgumentException("quic-v1 expected");
            }
            return new PeerInfo(peerId, new InetSocketAddress(InetAddress.getByAddress(ip), port));
        } catch (BufferUnderflowException | UnknownHostException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PeerInfo && Objects.equals(peerId, ((PeerInfo) o).peerId)
                && Objects.equals(address, ((PeerInfo) o).address);
    }

    @Override
    public int hashCode() {
        return Objects.hash(peerId, address);
    }
}

/*
 * The short cast keeps 16 bits, so input must not exceed 65535 bytes; three bytes are preceded by
 * 00 03.
 */
package framing;

import java.nio.ByteBuffer;

public final class FrameEncoder {

    /**
     * The bytes after a 2-byte big-endian length.
     */
    public static byte[] encode(byte[] bytes) {
        return ByteBuffer.allocate(2 + bytes.length).putShort((short) bytes.length).put(bytes).array();
    }
}

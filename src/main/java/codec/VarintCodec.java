/*
 * Writes 7 bits per byte, lowest group first, with the high bit set when another byte follows;
 * read, write and encodedSize all agree on this layout.
 */
package codec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Unsigned LEB128 varints over non-negative ints.
 */
public final class VarintCodec {

    public static int encodedSize(int value) {
        int size = 1;
        // The shift is unsigned, so a negative value counts as 5 bytes; 300 needs 2, since 300 >>>
        // 7 is 2 and the next shift gives 0.
        while ((value >>>= 7) != 0) {
            size++;
        }
        return size;
    }

    public static void write(int value, ByteBuffer buffer) {
        while ((value & ~0x7F) != 0) {
            // Example: 300 is written as 0xAC, its low 7 bits with the high bit set, then 0x02.
            buffer.put((byte) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        buffer.put((byte) value);
    }

    public static int read(ByteBuffer buffer) {
        int value = 0;
        // At most five bytes are read; a fifth byte that still has the continuation bit set is
        // rejected.
        for (int shift = 0; shift < 32; shift += 7) {
            byte b = buffer.get();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new IllegalArgumentException("varint too long");
    }

    /**
     * Splits varint-length-delimited messages until no bytes remain.
     */
    public static List<ByteBuffer> splitMessages(ByteBuffer buffer) {
        List<ByteBuffer> messages = new ArrayList<>();
        while (buffer.hasRemaining()) {
            byte[] message = new byte[read(buffer)];
            buffer.get(message);
            messages.add(ByteBuffer.wrap(message));
        }
        return messages;
    }
}

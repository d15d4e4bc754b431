/*
 * Encodes outgoing data as length-delimited chunks and parses protobuf bytes without a schema.
 * encodeProtocols and encodeMessage both end in delimit, which puts the payload length in front as
 * an unsigned varint from VarintCodec. readFields walks the tags with its own 64-bit varint reader
 * and hands only varint and length-delimited fields to the callback, in wire order.
 */
package codec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Varint-length-delimited multistream tokens and protobuf messages, and a protobuf field reader.
 */
public final class Messages {

    /**
     * Receives one protobuf field: a Long for a varint, a byte[] for a length-delimited value.
     */
    public interface FieldReader {
        void field(int number, Object value) throws InvalidProtocolBufferException;
    }

    /**
     * Each protocol as varint(length + 1), its UTF-8 bytes and "\n".
     */
    public static byte[] encodeProtocols(String... protocols) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String protocol : protocols) {
            // The newline is added before delimiting, so it counts in the length: "/a" becomes 03
            // 2F 61 0A.
            out.writeBytes(delimit((protocol + "\n").getBytes(StandardCharsets.UTF_8)));
        }
        return out.toByteArray();
    }

    public static byte[] encodeMessage(GeneratedMessageLite message) {
        return delimit(message.toByteArray());
    }

    private static byte[] delimit(byte[] data) {
        ByteBuffer buffer = ByteBuffer.allocate(VarintCodec.encodedSize(data.length) + data.length);
        VarintCodec.write(data.length, buffer);
        return buffer.put(data).array();
    }

    /**
     * Hands each field to reader; fixed-size fields are skipped, groups and truncation throw.
     */
    public static void readFields(byte[] bytes, FieldReader reader) throws InvalidProtocolBufferException {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        try {
            while (buffer.hasRemaining()) {
                long tag = readVarint(buffer);
                // The low three bits are the wire type and the rest the field number, so tag 0x1A
                // is field 3, type 2.
                int number = (int) (tag >>> 3);
                switch ((int) tag & 7) {
                    case 0:
                        reader.field(number, readVarint(buffer));
                        break;
                    case 1:
                        buffer.position(buffer.position() + 8);
                        break;
                    case 2:
                        // A length past the remaining bytes makes get throw
                        // BufferUnderflowException, and a varint above Integer.MAX_VALUE can cast
                        // to a negative size; both are reported as truncation.
                        byte[] value = new byte[(int) readVarint(buffer)];
                        buffer.get(value);
                        reader.field(number, value);
                        break;
                    case 5:
                        buffer.position(buffer.position() + 4);
                        break;
                    default:
                        throw new InvalidProtocolBufferException("invalid wire type");
                }
            }
        } catch (RuntimeException e) {
            throw new InvalidProtocolBufferException("truncated message");
        }
    }

    private static long readVarint(ByteBuffer buffer) {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            byte b = buffer.get();
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return value;
            }
        }
        // Reached only when ten bytes in a row all carry the continuation bit.
        throw new IllegalArgumentException("varint too long");
    }
}

/*
 * Encodes dial requests and decodes their replies in the protobuf wire format, written out by
 * hand. A caller builds a Message and sets its type and dial through the static apply methods,
 * with the Dial holding a PeerInfo, then calls toByteArray. Each level encodes its child first and
 * embeds the result as a length-delimited field, so the bytes nest Message, then Dial, then
 * PeerInfo. Replies go the other way: parseFrom passes the bytes to Messages.readFields and keeps
 * only field 3, which it decodes as a DialResponse. A field left null is simply left out of the
 * output.
 */
package pelnotia.pb;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import codec.Messages;
import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * The dial-back message (proto2): type = 1, dial = 2, dialResponse = 3. Requests are encoded,
 * replies decoded.
 */
public final class Pelnotia$Message extends GeneratedMessageLite {
    /**
     * The only type value this code sets; it is written as the single varint byte 0.
     */
    public static final int DIAL = 0;

    /**
     * Boxed so that null means unset and the field is omitted, which is different from 0, which is
     * written.
     */
    private Integer type;
    private Dial dial;
    private DialResponse dialResponse;

    public static Builder newBuilder() {
        return new Builder(new Pelnotia$Message());
    }

    public static void applyDialType(Pelnotia$Message message) {
        message.type = DIAL;
    }

    public static void applyDial(Pelnotia$Message message, Dial dial) {
        message.dial = dial;
    }

    public static Pelnotia$Message parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
        Pelnotia$Message message = new Pelnotia$Message();
        // Any field other than 3, or a field 3 that does not arrive as a byte array, is ignored;
        // if field 3 is seen twice, the later value replaces the earlier one.
        Messages.readFields(bytes, (number, value) -> {
            if (number == 3 && value instanceof byte[]) {
                message.dialResponse = DialResponse.parseFrom((byte[]) value);
            }
        });
        return message;
    }

    public boolean hasDialResponse() {
        return dialResponse != null;
    }

    public DialResponse getDialResponse() {
        return dialResponse;
    }

    @Override
    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (type != null) {
            // Tag for field 1 with wire type 0 (varint): 1 << 3 = 8.
            writeVarint(out, 1 << 3);
            writeVarint(out, type);
        }
        if (dial != null) {
            writeBytes(out, 2, dial.toByteArray());
        }
        return out.toByteArray();
    }

    /**
     * Writes value in base-128 groups, low 7 bits first, with the high bit set on every byte
     * except the last; for example 300 becomes 0xAC 0x02.
     */
    static void writeVarint(ByteArrayOutputStream out, long value) {
        // The shift is unsigned, so even a negative value ends after ten bytes.
        while ((value & ~0x7FL) != 0) {
            out.write((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    /**
     * A length-delimited field is the tag number << 3 | 2, then the byte count, then the bytes;
     * field 2 holding 3 bytes starts 0x12 0x03.
     */
    static void writeBytes(ByteArrayOutputStream out, int number, byte[] value) {
        writeVarint(out, number << 3 | 2);
        writeVarint(out, value.length);
        out.writeBytes(value);
    }

    /**
     * id = 1, addrs = 2 (repeated).
     */
    public static final class PeerInfo extends GeneratedMessageLite {
        private ByteString id;
        private List<ByteString> addrs = new ArrayList<>();

        public static Builder newBuilder() {
            return new Builder(new PeerInfo());
        }

        public static void applyId(PeerInfo peerInfo, ByteString id) {
            peerInfo.id = id;
        }

        public static void appendAddr(PeerInfo peerInfo, ByteString addr) {
            peerInfo.addrs.add(addr);
        }

        @Override
        protected GeneratedMessageLite copy() {
            // The fresh list means an append on the copy cannot change the original; the
            // ByteStrings inside are shared references.
            PeerInfo copy = (PeerInfo) super.copy();
            copy.addrs = new ArrayList<>(addrs);
            return copy;
        }

        @Override
        public byte[] toByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (id != null) {
                writeBytes(out, 1, id.toByteArray());
            }
            // Each address becomes its own field-2 entry, in insertion order.
            for (ByteString addr : addrs) {
                writeBytes(out, 2, addr.toByteArray());
            }
            return out.toByteArray();
        }
    }

    /**
     * peer = 1.
     */
    public static final class Dial extends GeneratedMessageLite {
        private PeerInfo peer;

        public static Builder newBuilder() {
            return new Builder(new Dial());
        }

        public static void applyPeer(Dial dial, PeerInfo peer) {
            dial.peer = peer;
        }

        @Override
        public byte[] toByteArray() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (peer != null) {
                writeBytes(out, 1, peer.toByteArray());
            }
            return out.toByteArray();
        }
    }

    /**
     * status = 1, statusText = 2, addr = 3; an unknown status reads as absent.
     */
    public static final class DialResponse {
        /**
         * Null when the field is absent or when its number matches no ResponseStatus.
         */
        private ResponseStatus status;
        private String statusText;
        /**
         * Starts as an empty ByteString and is only ever replaced by copyFrom, so getAddr never
         * returns null.
         */
        private ByteString addr = ByteString.copyFrom(new byte[0]);

        static DialResponse parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
            DialResponse response = new DialResponse();
            Messages.readFields(bytes, (number, value) -> {
                // Varint fields arrive as Long; for example 101 maps to E_DIAL_REFUSED, while 102
                // maps to null.
                if (number == 1 && value instanceof Long) {
                    response.status = ResponseStatus.forNumber((Long) value);
                } else if (number == 2 && value instanceof byte[]) {
                    response.statusText = new String((byte[]) value, StandardCharsets.UTF_8);
                } else if (number == 3 && value instanceof byte[]) {
                    response.addr = ByteString.copyFrom((byte[]) value);
                }
            });
            return response;
        }

        public boolean hasStatus() {
            return status != null;
        }

        public ResponseStatus getStatus() {
            return status;
        }

        public boolean hasStatusText() {
            return statusText != null;
        }

        public String getStatusText() {
            // Never returns null; use hasStatusText to tell whether the field was actually sent.
            return statusText == null ? "" : statusText;
        }

        public ByteString getAddr() {
            return addr;
        }
    }

    public enum ResponseStatus {
        OK(0), E_DIAL_ERROR(100), E_DIAL_REFUSED(101), E_BAD_REQUEST(200), E_INTERNAL_ERROR(300);

        public final int number;

        ResponseStatus(int number) {
            this.number = number;
        }

        /**
         * Searches the five constants in order; when none matches it returns null, which parseFrom
         * stores as an absent status.
         */
        static ResponseStatus forNumber(long number) {
            for (ResponseStatus status : values()) {
                if (status.number == number) {
                    return status;
                }
            }
            return null;
        }
    }
}

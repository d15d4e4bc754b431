/*
 * Translates mplex flags to their numeric codes and back, and picks the flag for a given stream
 * state and side.
 */
package muxing;

import java.util.HashMap;
import java.util.Map;

/**
 * mplex frame flags; MuxedStream.readFrames relies on this declaration order.
 */
public enum MuxFlag {
    NewStream(0), MessageReceiver(1), MessageInitiator(2), CloseReceiver(3), CloseInitiator(4),
    ResetReceiver(5), ResetInitiator(6);

    public static final Map<Integer, MuxFlag> CODES = new HashMap<>();

    static {
        // Filled once from values(); the codes are distinct, so the map has seven entries and an
        // unknown code maps to null.
        for (MuxFlag flag : values()) {
            CODES.put(flag.code, flag);
        }
    }

    public final int code;

    MuxFlag(int code) {
        this.code = code;
    }

    public static MuxFlag from(StreamState state, boolean initiator) {
        switch (state) {
            case DATA:
                return initiator ? MessageInitiator : MessageReceiver;
            case CLOSE:
                return initiator ? CloseInitiator : CloseReceiver;
            case RESET:
                return initiator ? ResetInitiator : ResetReceiver;
            // OPEN lands here, giving NewStream for either side.
            default:
                return NewStream;
        }
    }
}

/*
 * One frame type covers both window raises and blocked reports, and kind tells them apart.
 */
package w4;

/**
 * Kind 1 raises the peer's window to value; kind 0 tells that the stream is blocked at value.
 */
public final class WindowUpdateFrame implements Sizable {
    public final int streamId;
    public final long value;
    public final int kind;

    public WindowUpdateFrame(int streamId, long value, int kind) {
        this.streamId = streamId;
        this.value = value;
        this.kind = kind;
    }

    /**
     * Without a kind the frame is a raise (kind 1); a blocked report has to pass 0 explicitly.
     */
    public WindowUpdateFrame(int streamId, long value) {
        this(streamId, value, 1);
    }
}

/*
 * Resets one stream, giving its id and an error code as a long.
 */
package w4;

public final class RstStreamFrame implements Sizable {
    public final int streamId;
    public final long errorCode;

    public RstStreamFrame(int streamId, long errorCode) {
        this.streamId = streamId;
        this.errorCode = errorCode;
    }
}

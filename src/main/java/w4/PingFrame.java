/*
 * Holds a single limit value, fixed when the frame is built.
 */
package w4;

/**
 * Connection blocked at the given data limit.
 */
public final class PingFrame implements Sizable {
    public final long limit;

    public PingFrame(long limit) {
        this.limit = limit;
    }
}

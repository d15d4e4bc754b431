/*
 * A stream's data at a byte offset, with an end-of-stream flag; length is taken from the array
 * when the frame is built.
 */
package w4;

/**
 * Stream data at an offset; ordered by offset, then length.
 */
public final class DataFrame implements Sizable, Comparable<DataFrame> {
    public final int streamId;
    public final long offset;
    public final byte[] data;
    public final int length;
    public final boolean endStream;

    public DataFrame(int streamId, long offset, byte[] data, boolean endStream) {
        this.streamId = streamId;
        this.offset = offset;
        this.data = data;
        this.length = data.length;
        this.endStream = endStream;
    }

    /**
     * When offsets tie, the shorter frame comes first: offset 100 with length 0 sorts before
     * offset 100 with length 50. Equal offset and length compare as 0, whatever the stream or
     * data.
     */
    @Override
    public int compareTo(DataFrame other) {
        int c = Long.compare(offset, other.offset);
        return c != 0 ? c : Integer.compare(length, other.length);
    }
}

/*
 * Pairs a stream with the DataFrame being delivered to it, so a sink that receives the generic
 * Chunk can cast back and read both.
 */
package app.http2;

import r4.Chunk;
import w4.DataFrame;

/**
 * A frame handed to a stream's sink. While the sink runs, the new bytes of frame.data start at
 * stream.consumedOffset - frame.offset; earlier ones were delivered already.
 */
public final class FrameConsumer implements Chunk {
    public final Http2Stream stream;
    public final DataFrame frame;

    public FrameConsumer(Http2Stream stream, DataFrame frame) {
        this.stream = stream;
        this.frame = frame;
    }
}

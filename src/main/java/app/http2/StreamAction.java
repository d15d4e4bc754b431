/*
 * accept decides by kind alone: for kinds 4 and 6 the lost frame is never inspected, and for every
 * other kind that same frame object goes back to Http2Stream.sendFrame.
 */
package app.http2;

import java.util.function.Consumer;

import w4.Sizable;

/**
 * Handles a lost stream frame: kinds 4 and 6 ask for a fresh blocked frame, the others send it again.
 */
public final class StreamAction implements Consumer<Sizable> {
    public final Http2Stream stream;
    public final int kind;

    public StreamAction(Http2Stream stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public void accept(Sizable frame) {
        if (kind == 4 || kind == 6) {
            Http2Stream.requestWindowUpdate(stream);
        } else {
            Http2Stream.sendFrame(stream, frame);
        }
    }
}

/*
 * Only kind 1 acts, calling sendRstStream without looking at the lost frame; for any other kind
 * accept does nothing.
 */
package app.http2;

import java.util.function.Consumer;

import w4.Sizable;

/**
 * Kind 1 resets the stream again when its RST_STREAM frame is lost.
 */
public final class StreamCallback implements Consumer<Sizable> {
    public final Http2Stream stream;
    public final int kind;

    public StreamCallback(Http2Stream stream, int kind) {
        this.stream = stream;
        this.kind = kind;
    }

    @Override
    public void accept(Sizable frame) {
        if (kind == 1) stream.sendRstStream();
    }
}

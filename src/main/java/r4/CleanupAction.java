/*
 * A Consumer that cleans up either a stream or a queued write, depending on kind. The kind decides
 * the cast, so an object of the wrong type fails with ClassCastException before any effect.
 */
package r4;

import java.io.IOException;
import java.util.function.Consumer;

import app.http2.Http2Stream;

/**
 * Kind 8 aborts a stream; kind 7 fails a queued write.
 */
public final class CleanupAction implements Consumer<Object> {
    public final int kind;

    public CleanupAction(int kind) {
        this.kind = kind;
    }

    @Override
    public void accept(Object o) {
        // Every kind other than 8 takes the second path, not just 7.
        if (kind == 8) {
            ((Http2Stream) o).abort();
        } else {
            ((Http2Stream.PendingWrite) o).future.completeExceptionally(new IOException("output stream is reset"));
        }
    }
}

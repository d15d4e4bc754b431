/*
 * A frame callback that stores a kind and a context object untyped. The context is cast only when
 * the callback runs, so for kind 5 it must be an Http2Connection by then.
 */
package r4;

import java.util.function.Consumer;

import app.http2.Http2Connection;
import w4.Sizable;

/**
 * Kind 5 sends a lost SETTINGS frame again.
 */
public final class ReadyAction implements Consumer<Sizable> {
    public final int kind;
    public final Object context;

    public ReadyAction(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public void accept(Sizable frame) {
        // Other kinds ignore the frame.
        if (kind == 5) ((Http2Connection) context).sendWindowUpdate(frame);
    }
}

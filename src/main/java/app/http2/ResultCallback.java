/*
 * accept forwards the lost frame unchanged to sendWindowUpdate on the connection given at
 * construction, and that call does the resending.
 */
package app.http2;

import java.util.function.Consumer;

import w4.Sizable;

/**
 * Sends a lost SETTINGS frame again with the current limit.
 */
public final class ResultCallback implements Consumer<Sizable> {
    public final Http2Connection connection;
    public final int kind;

    public ResultCallback(Http2Connection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public void accept(Sizable frame) {
        connection.sendWindowUpdate(frame);
    }
}

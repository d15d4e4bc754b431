/*
 * apply passes the requested size straight to the connection's builder, and any kind other than 0,
 * not only 1, selects buildRemoteUpdate.
 */
package app.http2;

import java.util.function.Function;

import w4.Sizable;

/**
 * Builds a SETTINGS frame at send time: kind 0 the local limit, kind 1 the remote one.
 */
public final class SettingsTask implements Function<Integer, Sizable> {
    public final Http2Connection connection;
    public final int kind;

    public SettingsTask(Http2Connection connection, int kind) {
        this.connection = connection;
        this.kind = kind;
    }

    @Override
    public Sizable apply(Integer size) {
        return kind == 0 ? connection.buildLocalUpdate(size) : connection.buildRemoteUpdate(size);
    }
}

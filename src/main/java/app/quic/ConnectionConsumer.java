package app.quic;

import frames.Sizable;

import java.util.function.Consumer;

import net.luminis.quic.common.EncryptionLevel;

/**
 * A Consumer whose behaviour is chosen by kind. Kind 0 takes a Throwable and hands the connection
 * to its closeCallback. Any other kind takes a Sizable and sends it through the connection's
 * sender at the App encryption level, passing a new kind-1 ConnectionConsumer as the send
 * callback.
 */
public final class ConnectionConsumer implements Consumer {
    public final int kind;
    public final ConnectionState connection;

    public ConnectionConsumer(ConnectionState connection, int kind) {
        this.kind = kind;
        this.connection = connection;
    }

    @Override
    public final void accept(Object o) {
        switch (kind) {
            case 0:

                // The cast still requires o to be a Throwable, so any other type throws
                // ClassCastException before the callback runs.
                Throwable throwable = (Throwable) o;
                connection.toString();
                connection.closeCallback.accept(connection);
                return;
            default:
                Sizable sizable = (Sizable) o;
                connection.getClass();
                ConnectionConsumer consumer = new ConnectionConsumer(connection, 1);
                connection.sender().send(sizable, EncryptionLevel.App, consumer);
                return;
        }
    }
}

/*
 * Adapts one BiConsumer class to three callbacks by kind, casting the stored context and both
 * arguments to the types that kind expects. A wrong context type fails with ClassCastException
 * only when accept runs.
 */
package app.quic;

import addressing.PeerAddress;

import core.BaseConnection;

import java.util.Objects;
import java.util.function.BiConsumer;

import app.http2.StreamChannel;

import net.luminis.quic.common.EncryptionLevel;

import node.NodeHandler;

import peers.Connection;
import peers.PeerListener;

import tls.Dialer;

/**
 * Kind 0 closes a connection with an error code. Kind 1 refreshes a stream that has window left.
 * Any other kind handles a dial result.
 */
public final class ContextBiConsumer implements BiConsumer {
    public final int kind;
    public final Object context;

    public ContextBiConsumer(int kind, Object context) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void accept(Object first, Object second) {
        int i = this.kind;
        Object target = this.context;
        switch (i) {
            case 0:
                // For kind 0 the context must be an app.quic ConnectionState; first must be an
                // Integer error code, and unboxing a null one throws.
                BaseConnection connection = (ConnectionState) target;
                String reason = (String) second;

                connection.closeWithError(EncryptionLevel.App, (Integer) first, reason, false);
                return;
            case 1:
                app.http2.ConnectionState connectionState = (app.http2.ConnectionState) target;
                Integer key = (Integer) first;

                StreamChannel streamChannel = (StreamChannel) second;
                // Objects.equals counts two nulls as equal, so only a stream whose sent count
                // differs from its window is refreshed.
                if (!Objects.equals(connectionState.streamSent.get(key), connectionState.streamWindows.get(key))) {
                    // If the values differ, the stream's settings are sent again through its
                    // channel; the key itself is read but not used.
                    key.intValue();
                    streamChannel.sendSettings();
                }
                return;
            default:
                Dialer dialer = (Dialer) target;
                Connection result = (Connection) first;
                Throwable error = (Throwable) second;
                // On failure the error message is read and nothing else happens. On success the
                // dialed peer's address is added to the node's peer store.
                if (error != null) {
                    dialer.getClass();
                    error.getMessage();
                } else {
                    // The listener must be a NodeHandler, or the cast below throws
                    // ClassCastException.
                    PeerListener listener = dialer.config.listener;
                    PeerAddress address = result.address;
                    ((NodeHandler) listener).node.getPeerStore().add(address);
                }
                return;
        }
    }
}

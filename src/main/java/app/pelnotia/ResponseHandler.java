/*
 * Reacts to the outcome of an async step, as a BiConsumer whose meaning depends on kind. Kind 0
 * turns a pelnotia reply into the PeerInfo that dialPelnotia's future waits for. Kinds 1 and 2 add
 * the remote peer of a failed connection to the Finder's failed collection. Kind 3 completes a
 * future with the tunnel held in context. The default kind passes on a session, or closes the
 * source connection when the step failed.
 */
package app.pelnotia;

import pelnotia.pb.Pelnotia$Message;

import core.PeerId;
import core.PeerInfo;

import exchange.Finder;

import net.Connection;
import net.Session;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import tunnel.Tunnel;

public final class ResponseHandler implements BiConsumer {
    // 0: pelnotia response, 1 and 2: record failed connections, 3: tunnel result, other: session result
    public final int kind;
    public final Object target;
    public final Object context;

    /**
     * Takes its arguments in a different order from the other constructor, so callers must match
     * the right form; dialPelnotia uses the other one, with the future as target and the peer id
     * as context.
     */
    public ResponseHandler(int kind, Object context, CompletableFuture future) {
        this.kind = kind;
        this.context = context;
        this.target = future;
    }

    public ResponseHandler(Object target, int kind, Object context) {
        this.kind = kind;
        this.target = target;
        this.context = context;
    }

    @Override
    public final void accept(Object value, Object error) {
        Throwable throwable = (Throwable) error;
        switch (this.kind) {
            case 0:
                CompletableFuture completableFuture = (CompletableFuture) this.target;
                PeerId peerId = (PeerId) this.context;
                Pelnotia$Message message = (Pelnotia$Message) value;
                if (throwable != null) {
                    completableFuture.completeExceptionally(throwable);
                    return;
                } else if (message.hasDialResponse()) {
                    Pelnotia$Message.DialResponse dialResponse = message.getDialResponse();
                    if (dialResponse.hasStatusText()) {
                        dialResponse.getStatusText();
                    }
                    Throwable exc;
                    if (dialResponse.hasStatus()) {
                        if (dialResponse.getStatus() == Pelnotia$Message.ResponseStatus.OK) {
                            try {
                                // With an OK status, the reported address bytes are paired with
                                // the requesting peerId; if the address fails to parse, that error
                                // becomes exc.
                                completableFuture.complete(PeerInfo.fromAddress(peerId, dialResponse.getAddr().toByteArray()));
                                return;
                            } catch (Throwable th) {
                                exc = th;
                            }
                        } else {
                            // A status other than OK fails the future, using the peer's status
                            // text as the message.
                            exc = new Exception(dialResponse.getStatusText());
                        }
                    } else {
                        // A response without any status also fails the future.
                        exc = new Exception("invalid status");
                    }
                    completableFuture.completeExceptionally(exc);
                    return;
                } else {
                    return;
                }
            case 1:
                Finder finder = (Finder) this.target;
                Connection connection = (Connection) this.context;
                if (throwable != null) {
                    throwable.getMessage();
                    // A successful result is ignored; only a failure adds the connection's remote
                    // peer to finder.failed.
                    finder.failed.add(connection.remote());
                    return;
                }
                return;
            case 2:
                Finder.RefreshTask refreshTask = (Finder.RefreshTask) this.target;
                Connection refreshConnection = (Connection) this.context;
                if (throwable != null) {
                    throwable.getMessage();
                    // Does the same as kind 1, but reaches the Finder through the refresh task.
                    refreshTask.finder.failed.add(refreshConnection.remote());
                    return;
                }
                return;
            case 3:
                Tunnel tunnel = (Tunnel) this.context;
                CompletableFuture tunnelFuture = (CompletableFuture) this.target;
                if (throwable != null) {
                    tunnelFuture.completeExceptionally(throwable);
                    return;
                } else {
                    // The completed value is ignored; the future receives the tunnel given as
                    // context.
                    tunnelFuture.complete(tunnel);
                    return;
                }
            default:
                Connection source = (Connection) this.context;
                CompletableFuture sessionFuture = (CompletableFuture) this.target;
                Session session = (Session) value;
                if (throwable != null) {
                    // The source connection is closed before the future fails, so a failed session
                    // doesn't leave it open.
                    source.close();
                    sessionFuture.completeExceptionally(throwable);
                    return;
                }
                sessionFuture.complete(session);
                return;
        }
    }
}

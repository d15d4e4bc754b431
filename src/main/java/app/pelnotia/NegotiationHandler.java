/*
 * A BiConsumer for whenComplete, with kind choosing what happens when a stream, channel or code
 * arrives. Kinds 0, 1, 3 and 4 write a multistream proposal followed by one protocol id on a newly
 * opened stream. On success they leave the target future alone, so the stream's handler must
 * complete it. Kind 2 completes the future with a ChannelConnection around the channel. Any other
 * kind treats value and error as a code and reason, and uses them to terminate an Endpoint.
 */
package app.pelnotia;

import codec.Messages;

import net.Stream;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

import node.ChannelConnection;

import transport.Channel;
import transport.Endpoint;
import transport.ErrorType;

public final class NegotiationHandler implements BiConsumer {
    // Selects the protocol to negotiate, or the result to deliver
    public final int kind;
    /**
     * A CompletableFuture for kinds 0 to 4, and an Endpoint for any other kind.
     */
    public final Object target;

    public NegotiationHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object value, Object error) {
        switch (kind) {
            case 0: {
                CompletableFuture completableFuture = (CompletableFuture) target;
                Stream stream = (Stream) value;
                Throwable th = (Throwable) error;
                // A failed stream open fails the future at once, and nothing is written.
                if (th != null) {
                    completableFuture.completeExceptionally(th);
                    return;
                } else {
                    // Proposes multistream first, then the protocol. The tokens sent back are
                    // handled by the stream's handler, such as PelnotiaStreamHandler.onToken for
                    // pelnotia.
                    stream.write(Messages.encodeProtocols("/multistream/1.0.0", "/libp2p/pelnotia/1.0.0"));
                    return;
                }
            }
            case 1: {
                CompletableFuture completableFuture = (CompletableFuture) target;
                Stream stream = (Stream) value;
                Throwable th = (Throwable) error;
                if (th != null) {
                    completableFuture.completeExceptionally(th);
                    return;
                } else {
                    // Kind 1 proposes bitswap in the same way; the stream's handler reacts to the
                    // tokens sent back.
                    stream.write(Messages.encodeProtocols("/multistream/1.0.0", "/ipfs/bitswap/1.2.0"));
                    return;
                }
            }
            case 2: {
                CompletableFuture completableFuture = (CompletableFuture) target;
                Channel channel = (Channel) value;
                Throwable th = (Throwable) error;
                if (th != null) {
                    completableFuture.completeExceptionally(th);
                    return;
                } else {
                    // Kind 2 is the only kind that completes the future on success, since no
                    // protocol exchange follows.
                    completableFuture.complete(new ChannelConnection(channel));
                    return;
                }
            }
            case 3: {
                CompletableFuture completableFuture = (CompletableFuture) target;
                Stream stream = (Stream) value;
                Throwable th = (Throwable) error;
                if (th != null) {
                    completableFuture.completeExceptionally(th);
                    return;
                } else {
                    // Kind 3 proposes the identify protocol.
                    stream.write(Messages.encodeProtocols("/multistream/1.0.0", "/ipfs/id/1.0.0"));
                    return;
                }
            }
            case 4: {
                CompletableFuture completableFuture = (CompletableFuture) target;
                Stream stream = (Stream) value;
                Throwable th = (Throwable) error;
                if (th != null) {
                    completableFuture.completeExceptionally(th);
                    return;
                } else {
                    // Kind 4 proposes the circuit relay hop protocol.
                    stream.write(Messages.encodeProtocols("/multistream/1.0.0", "/libp2p/circuit/relay/0.2.0/hop"));
                    return;
                }
            }
            default: {
                // value and error carry an Integer code and a String reason here, not a result and
                // a Throwable, so this kind is called directly.
                Endpoint endpoint = (Endpoint) target;
                Integer code = (Integer) value;
                String reason = (String) error;
                endpoint.terminate(ErrorType.App, code, reason, false);
                return;
            }
        }
    }
}

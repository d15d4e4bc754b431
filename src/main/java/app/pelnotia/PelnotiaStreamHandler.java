/*
 * Drives the client side of one pelnotia exchange. When the protocol token arrives it writes the
 * stored request. The reply's bytes are parsed into a message that completes the shared future,
 * and a terminated or failed stream fails that future instead.
 */
package app.pelnotia;

import pelnotia.pb.Pelnotia$Message;

import codec.Messages;

import com.google.protobuf.InvalidProtocolBufferException;

import net.Stream;
import net.StreamHandler;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import transport.ResultMapper;

/**
 * Receives one pelnotia reply. The first data completes the future, and later completions have no
 * effect.
 */
public final class PelnotiaStreamHandler implements StreamHandler {
    public final CompletableFuture future;
    public final Pelnotia$Message request;

    public PelnotiaStreamHandler(CompletableFuture completableFuture, Pelnotia$Message pelnotiaMessage) {
        this.future = completableFuture;
        this.request = pelnotiaMessage;
    }

    @Override
    public final void onData(Stream stream, ByteBuffer byteBuffer) throws InvalidProtocolBufferException {
        // A reply that fails to parse throws out of onData and leaves the future open.
        this.future.complete(Pelnotia$Message.parseFrom(byteBuffer.array()));
    }

    @Override
    public final void onToken(Stream stream, String token) throws Exception {
        // The multistream token is accepted without any action; any other token outside these two
        // is rejected.
        if (Arrays.asList(new String[]{"/multistream/1.0.0", "/libp2p/pelnotia/1.0.0"}).contains(token)) {
            // Once pelnotia is agreed on, send the dial request
            if (token.equals("/libp2p/pelnotia/1.0.0")) {
                stream.write(Messages.encodeMessage(this.request)).thenApply(new ResultMapper(23));
                return;
            }
            return;
        }
        throw new Exception("Token " + token + " not supported");
    }

    @Override
    public final void onTerminated() {
        // Only a future that is still pending is failed, so a reply that already arrived is kept.
        if (!this.future.isDone()) {
            this.future.completeExceptionally(new Throwable("stream terminated"));
        }
    }

    @Override
    public final void onError(Stream stream, Throwable th) {
        // The future is failed directly; if the reply already completed it, this has no effect.
        this.future.completeExceptionally(th);
    }
}

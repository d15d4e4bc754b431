/*
 * Runs the identify exchange on one connection. request opens a stream with a Handler that owns
 * the result future, and hands the stream-creation outcome, with the same future, to
 * NegotiationHandler. The Handler vets each negotiated token, parses the reply in onData and
 * completes the future. An error or an early end completes the future exceptionally instead.
 */
package identify;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import app.pelnotia.NegotiationHandler;
import codec.Messages;
import core.PeerId;
import core.PeerInfo;
import net.Connection;
import net.IdentifyResult;
import net.Stream;
import net.StreamHandler;

/**
 * The identify client: asks a connected peer for the protocols it lists.
 */
public final class IdentifyService {

    public static CompletableFuture<IdentifyResult> request(PeerId self, Connection connection) {
        CompletableFuture<IdentifyResult> future = new CompletableFuture<>();
        connection.createStream(new Handler(connection, future)).whenComplete(new NegotiationHandler(3, future));
        return future;
    }

    static final class Handler implements StreamHandler {
        final Connection connection;
        final CompletableFuture<IdentifyResult> future;

        Handler(Connection connection, CompletableFuture<IdentifyResult> future) {
            this.connection = connection;
            this.future = future;
        }

        @Override
        public void onData(Stream stream, ByteBuffer data) throws Exception {
            List<String> protocols = new ArrayList<>();
            // Field 3 holds the protocols, one per occurrence.
            Messages.readFields(data.array(), (number, value) -> {
                // Varint values of field 3 arrive as Long and are skipped by the byte[] check.
                if (number == 3 && value instanceof byte[]) {
                    protocols.add(new String((byte[]) value, StandardCharsets.UTF_8));
                }
            });
            // The peer comes from the connection's remote id and socket address, not from the
            // reply. A second message cannot change a result that is already complete.
            future.complete(new IdentifyResult(new PeerInfo(connection.remote(), connection.getRemoteAddress()), protocols));
        }

        @Override
        public void onToken(Stream stream, String token) throws Exception {
            if (!token.equals("/multistream/1.0.0") && !token.equals("/ipfs/id/1.0.0")) {
                throw new Exception("Token " + token + " not supported");
            }
        }

        @Override
        public void onTerminated() {
            // After onData this has no effect, because a completed future ignores later
            // completions.
            future.completeExceptionally(new Exception("stream terminated"));
        }

        @Override
        public void onError(Stream stream, Throwable throwable) {
            future.completeExceptionally(throwable);
        }
    }
}

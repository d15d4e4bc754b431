/*
 * Fits the BiConsumer shape that whenComplete takes. A non-null error completes this future
 * exceptionally; otherwise the result becomes its value, even when that result is null.
 */
package async;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

/**
 * Completes its future with the result or error it receives; kind 3, the only one used, does so.
 */
public final class CompletionForwarder implements BiConsumer<Object, Throwable> {
    public final CompletableFuture future;

    public CompletionForwarder(CompletableFuture future, int kind) {
        this.future = future;
    }

    @Override
    public void accept(Object result, Throwable error) {
        if (error != null) {
            future.completeExceptionally(error);
        } else {
            future.complete(result);
        }
    }
}

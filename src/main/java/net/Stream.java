/*
 * write sends bytes and returns a future typed to the stream.
 */
package net;

import java.util.concurrent.CompletableFuture;

public interface Stream {

    CompletableFuture<Stream> write(byte[] data);
}

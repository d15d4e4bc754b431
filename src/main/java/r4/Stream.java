/*
 * A stream as the HTTP/2 layer sees it: attributes, id, context, a reset, and writes and closes
 * whose futures complete with the stream.
 */
package r4;

import java.util.concurrent.CompletableFuture;

public interface Stream {
    void setAttribute(Object attribute, String key);

    Object getAttribute(String key);

    CompletableFuture<Stream> write(byte[] data);

    int getId();

    CompletableFuture<Stream> close();

    Context getContext();

    void sendRstStream();
}

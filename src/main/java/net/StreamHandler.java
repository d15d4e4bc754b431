/*
 * Callbacks for one stream: onData and onToken may throw checked exceptions, while onTerminated
 * and onError declare none.
 */
package net;

import java.nio.ByteBuffer;

/**
 * Receives a stream's negotiated tokens and messages; onData gets one whole message in an
 * array-backed buffer starting at index 0.
 */
public interface StreamHandler {

    void onData(Stream stream, ByteBuffer data) throws Exception;

    void onToken(Stream stream, String token) throws Exception;

    void onTerminated();

    void onError(Stream stream, Throwable throwable);
}

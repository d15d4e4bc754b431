/*
 * Error codes carried by ProtocolException; only the stream-limit code exists.
 */
package r4;

public enum ErrorCode {
    STREAM_LIMIT_ERROR
}

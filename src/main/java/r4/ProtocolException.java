/*
 * A checked exception whose message is its ErrorCode's name; the code itself is kept in errorCode.
 */
package r4;

public final class ProtocolException extends Exception {
    public final ErrorCode errorCode;

    public ProtocolException(ErrorCode errorCode) {
        super(errorCode.name());
        this.errorCode = errorCode;
    }
}

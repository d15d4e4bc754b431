/*
 * Ends an endpoint with an error type, a code, a reason, and a flag saying whether the cause was
 * local.
 */
package transport;

public interface Endpoint {

    void terminate(ErrorType type, int code, String reason, boolean local);
}

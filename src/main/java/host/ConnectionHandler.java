package host;

/**
 * Marker for what handles a connection's incoming streams.
 */
public interface ConnectionHandler {
}

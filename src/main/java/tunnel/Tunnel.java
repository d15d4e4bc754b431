/*
 * A marker interface with no methods, extended by streams.Stream.
 */
package tunnel;

public interface Tunnel {
}

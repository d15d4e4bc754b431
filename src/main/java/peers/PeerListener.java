/*
 * Declares no methods, so it acts only as a type that listeners implement.
 */
package peers;

public interface PeerListener {
}

/*
 * A marker interface with no methods.
 */
package transport;

public interface Channel {
}

/*
 * A marker interface with no methods of its own.
 */
package tokens;

public interface Token {
}

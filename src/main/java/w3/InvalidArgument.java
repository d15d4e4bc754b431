/*
 * An unchecked IllegalArgumentException subtype with no message or fields of its own.
 */
package w3;

public final class InvalidArgument extends IllegalArgumentException {
}

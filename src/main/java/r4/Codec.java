/*
 * Declares no methods and serves only as a type.
 */
package r4;

public interface Codec {
}

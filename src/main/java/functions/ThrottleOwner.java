/*
 * Declares no methods; it only tags the types that implement it.
 */
package functions;

public interface ThrottleOwner {
}

/*
 * Anything that can report its size as an int.
 */
package sizes;

public interface Sizable {
    int size();
}

/*
 * A single-method source of an int count, usable as a lambda.
 */
package counts;

public interface CountSource {
    int count();
}

package base;

/**
 * Common base of the array holders.
 */
public abstract class ArrayHolder {
}

/*
 * A Strategy implementation with no members of its own.
 */
package strategy;

public class DefaultStrategy implements Strategy {
}

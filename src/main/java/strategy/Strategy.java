/*
 * A marker interface with no methods, implemented by DefaultStrategy.
 */
package strategy;

public interface Strategy {
}

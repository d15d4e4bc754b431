/*
 * An immutable record whose equality and hash come from both components.
 */
package net;

public record ConnectOptions(int timeout, boolean keepAlive) {
}

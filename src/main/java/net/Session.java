/*
 * A marker interface; it declares no methods.
 */
package net;

public interface Session {
}

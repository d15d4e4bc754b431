/*
 * A marker type with no methods, used as the result of send.
 */
package net;

public interface Reply {
}

/*
 * A marker type with no methods, used as the argument to send.
 */
package net;

public interface Message {
}

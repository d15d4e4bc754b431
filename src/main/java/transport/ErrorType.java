/*
 * Error categories for terminate; App is the only one.
 */
package transport;

public enum ErrorType {
    App
}

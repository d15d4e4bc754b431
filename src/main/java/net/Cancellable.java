/*
 * Pairs a cancellation check with a time limit for one operation.
 */
package net;

public interface Cancellable {

    boolean isCancelled();

    /**
     * The wait allowed, in seconds.
     */
    int timeout();
}

/*
 * Lets a caller ask whether a pending task was cancelled; nothing else is declared.
 */
package peers;

public interface PendingTask {
    boolean isCancelled();
}

/*
 * Shifts a readiness code down by one, so 0 gives -1.
 */
package work;

public final class ReadyKind {

    /**
     * 2 gives 1 (stream blocked), 1 gives 0 (connection blocked), 3 gives 2 (nothing).
     */
    public static int select(int v) {
        return v - 1;
    }
}

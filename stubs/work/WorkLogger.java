// Replacement for WorkManager's logger tag helper (not served under this name).
package work;

public final class WorkLogger {
    private static final int MAX_TAG_LENGTH = 20;

    public static String tagWithPrefix(String tag) {
        return "WM-" + (tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag);
    }
}

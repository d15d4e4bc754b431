// Replacement for WorkManager's Logger (not served): its tag helper.
package androidx.work;

public final class Logger {
    private static final int MAX_TAG_LENGTH = 20;

    public static String tagWithPrefix(String tag) {
        return "WM-" + (tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag);
    }
}

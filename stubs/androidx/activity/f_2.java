// Replacement for a string helper class of the app's shrunk build (not served).
package androidx.activity;

public final class f_2 {

    /**
     * Appends both strings and returns the whole text.
     */
    public static String g(StringBuilder builder, String a, String b) {
        return builder.append(a).append(b).toString();
    }
}

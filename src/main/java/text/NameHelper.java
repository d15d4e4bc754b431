package text;

public final class NameHelper {
    public static int flags;
}

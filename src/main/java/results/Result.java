/*
 * Holds either a list, with code 0 and a null message, or a failure code and message, with a null
 * list. The two public constructors decide which fields are set.
 */
package results;

import java.util.List;

/**
 * A list on success, or a failure code and message.
 */
public final class Result {
    public final List list;
    public final int code;
    public final String message;

    public Result(List list) {
        this(list, 0, null);
    }

    public Result(int code, String message) {
        this(null, code, message);
    }

    private Result(List list, int code, String message) {
        this.list = list;
        this.code = code;
        this.message = message;
    }
}

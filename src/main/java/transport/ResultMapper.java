/*
 * Returns apply's argument itself, null included, so placing this in a completion chain leaves the
 * value untouched.
 */
package transport;

import java.util.function.Function;

/**
 * Maps a completion result; every kind passes the value on unchanged.
 */
public final class ResultMapper implements Function {
    public final int kind;

    public ResultMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        return value;
    }
}

/*
 * A raw Function. Kind 22 calls toString, so a null input throws there, while other kinds return
 * any input, even null, unchanged.
 */
package core;

import java.util.function.Function;

/**
 * Kind 22 maps a value to its text; other kinds pass it on unchanged.
 */
public final class Mapper implements Function {
    public final int kind;

    public Mapper(int kind) {
        this.kind = kind;
    }

    @Override
    public Object apply(Object o) {
        return kind == 22 ? o.toString() : o;
    }
}

/*
 * Keeps a clone of the given short array, so later writes to the caller's array don't show in
 * data.
 */
package app.arrays;

import base.ArrayHolder;

public final class ShortArrayHolder extends ArrayHolder {
    public final short[] data;

    public ShortArrayHolder(short[] values) {
        this.data = values.clone();
    }
}

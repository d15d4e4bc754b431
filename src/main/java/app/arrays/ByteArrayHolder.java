/*
 * Holds the byte array produced by ByteArrays.copy in a public final field.
 */
package app.arrays;

import base.ArrayHolder;

import binary.ByteArrays;

public final class ByteArrayHolder extends ArrayHolder {
    public final byte[] data;

    public ByteArrayHolder(byte[] bytes) {
        this.data = ByteArrays.copy(bytes);
    }
}

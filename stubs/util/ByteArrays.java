// Replacement of BouncyCastle's util Arrays (clone, hashCode) under its renamed copy's name, handing on to bcprov.
package util;

import org.bouncycastle.util.Arrays;

public final class ByteArrays {

    public static byte[] copy(byte[] data) {
        return Arrays.clone(data);
    }

    public static int hash(byte[] data) {
        return Arrays.hashCode(data);
    }
}

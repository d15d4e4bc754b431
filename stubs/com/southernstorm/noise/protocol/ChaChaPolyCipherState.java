// Replacement of noise-java's ChaChaPolyCipherState (not served): hands on to JCA ChaCha20-Poly1305.
package com.southernstorm.noise.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One direction of a noise session; a null key passes bytes through unchanged.
 */
public final class ChaChaPolyCipherState {
    public final boolean hasKey;
    private final SecretKeySpec key;
    private long nonce;

    /**
     * Takes the key at construction, where noise-java's class is built empty and keyed later
     * through initializeKey.
     */
    public ChaChaPolyCipherState(byte[] key) {
        this.hasKey = key != null;
        this.key = hasKey ? new SecretKeySpec(key, "ChaCha20") : null;
    }

    /**
     * Encrypts len bytes; returns the ciphertext length (len + 16 when keyed).
     */
    public int encryptWithAd(byte[] ad, byte[] plaintext, int ptOff, byte[] ciphertext, int ctOff, int len)
            throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, ad, plaintext, ptOff, ciphertext, ctOff, len);
    }

    /**
     * Decrypts len bytes into plaintext from index 0; returns the plaintext length.
     */
    public int decryptWithAd(byte[] ad, byte[] ciphertext, int ctOff, byte[] plaintext, int len)
            throws GeneralSecurityException {
        // noise-java's decryptWithAd also takes a plaintext offset, which this stub lacks.
        return run(Cipher.DECRYPT_MODE, ad, ciphertext, ctOff, plaintext, 0, len);
    }

    private synchronized int run(int mode, byte[] ad, byte[] in, int inOff, byte[] out, int outOff,
                                 int len) throws GeneralSecurityException {
        byte[] result;
        if (hasKey) {
            byte[] iv = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putLong(4, nonce++).array();
            Cipher cipher = Cipher.getInstance("ChaCha20-Poly1305");
            cipher.init(mode, key, new IvParameterSpec(iv));
            if (ad != null) {
                cipher.updateAAD(ad);
            }
            result = cipher.doFinal(in, inOff, len);
        } else {
            result = Arrays.copyOfRange(in, inOff, inOff + len);
        }
        System.arraycopy(result, 0, out, outOff, result.length);
        return result.length;
    }
}

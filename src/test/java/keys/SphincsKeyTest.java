/*
 * Checks that the SPHINCS-256 key wrappers keep Bouncy Castle's PKCS#8 and X.509 encodings byte
 * for byte, and that equals and hashCode depend only on the key data. Both hold whether or not the
 * wrapped parameters name a tree digest. Key pairs come from the PQC generator, are serialized by
 * the PQC factories, then parsed back into SphincsPrivateKey or SphincsPublicKey. Info for another
 * algorithm is rejected.
 */
package keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.security.Key;
import java.security.SecureRandom;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SHA512tDigest;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.pqc.crypto.sphincs.SPHINCS256KeyGenerationParameters;
import org.bouncycastle.pqc.crypto.sphincs.SPHINCS256KeyPairGenerator;
import org.bouncycastle.pqc.crypto.sphincs.SPHINCSPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.sphincs.SPHINCSPublicKeyParameters;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;
import org.junit.Test;

public class SphincsKeyTest {
    /**
     * Two separately generated pairs are shared by all tests: KEYS is the key under test and
     * OTHER_KEYS supplies a key that must compare unequal.
     */
    static final AsymmetricCipherKeyPair KEYS = keyPair();
    static final AsymmetricCipherKeyPair OTHER_KEYS = keyPair();

    static AsymmetricCipherKeyPair keyPair() {
        SPHINCS256KeyPairGenerator generator = new SPHINCS256KeyPairGenerator();
        // SPHINCS-256 here uses SHA-512/256 as its tree digest; the encodings made from these
        // pairs carry that digest.
        generator.init(new SPHINCS256KeyGenerationParameters(new SecureRandom(), new SHA512tDigest(256)));
        return generator.generateKeyPair();
    }

    static byte[] pkcs8Encoding(AsymmetricCipherKeyPair keys) throws Exception {
        return PrivateKeyInfoFactory.createPrivateKeyInfo(keys.getPrivate()).getEncoded();
    }

    static byte[] x509Encoding(AsymmetricCipherKeyPair keys) throws Exception {
        return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(keys.getPublic()).getEncoded();
    }

    static SphincsPrivateKey sphincsPrivateKey(byte[] encoded) throws Exception {
        return new SphincsPrivateKey(PrivateKeyInfo.getInstance(encoded));
    }

    static SphincsPublicKey sphincsPublicKey(byte[] encoded) throws Exception {
        return new SphincsPublicKey(SubjectPublicKeyInfo.getInstance(encoded));
    }

    /**
     * key and sameKey must both encode to exactly the expected bytes and compare equal with
     * matching hash codes. Neither otherKey, null nor the raw encoded array may equal key.
     */
    static void checkKey(Key key, Key sameKey, Key otherKey, byte[] encoded) {
        assertArrayEquals(encoded, key.getEncoded());
        assertArrayEquals(encoded, sameKey.getEncoded());
        assertEquals(key, sameKey);
        assertEquals(key.hashCode(), sameKey.hashCode());
        assertNotEquals(key, otherKey);
        assertFalse(key.equals(null));
        assertFalse(key.equals(encoded));
    }

    /**
     * Encodes to its PKCS#8 bytes with or without tree digest; equals by key.
     */
    @Test
    public void privateKey() throws Exception {
        byte[] encoded = pkcs8Encoding(KEYS);
        SphincsPrivateKey withoutDigest = sphincsPrivateKey(encoded);
        // Rebuilds the parameters from the same key data with a null tree digest; checkKey then
        // shows that this changes neither the encoding nor equality.
        withoutDigest.key = new SPHINCSPrivateKeyParameters(withoutDigest.key.getKeyData(), null);
        checkKey(sphincsPrivateKey(encoded), withoutDigest, sphincsPrivateKey(pkcs8Encoding(OTHER_KEYS)), encoded);
    }

    /**
     * Encodes to its X.509 bytes with or without tree digest; equals by key.
     */
    @Test
    public void publicKey() throws Exception {
        SphincsPublicKey withoutDigest = sphincsPublicKey(x509Encoding(KEYS));
        // Same digest-free rebuild as for the private key; the encoding must still match the X.509
        // bytes made with the digest.
        withoutDigest.key = new SPHINCSPublicKeyParameters(withoutDigest.key.getKeyData(), null);
        checkKey(sphincsPublicKey(x509Encoding(KEYS)), withoutDigest, sphincsPublicKey(x509Encoding(OTHER_KEYS)),
                x509Encoding(KEYS));
    }

    /**
     * Another algorithm's key info is refused.
     */
    @Test(expected = NullPointerException.class)
    public void otherAlgorithm() throws Exception {
        // An Ed25519 PrivateKeyInfo from the general crypto factory; building a SPHINCS key from
        // it ends in the expected NullPointerException.
        sphincsPrivateKey(org.bouncycastle.crypto.util.PrivateKeyInfoFactory.createPrivateKeyInfo(
                new Ed25519PrivateKeyParameters(new SecureRandom())).getEncoded());
    }
}

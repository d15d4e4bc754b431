package keys;

import static org.junit.Assert.*;

import java.security.Key;
import java.security.SecureRandom;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SHA512tDigest;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.pqc.crypto.sphincs.*;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;
import org.junit.Test;

import pkcs.PrivateKeyInfo;
import sphincs.SphincsPrivateParams;
import sphincs.SphincsPublicParams;
import x509.SubjectPublicKeyInfo;

public class SphincsKeyTest {
    static final AsymmetricCipherKeyPair A = pair(), B = pair();

    static AsymmetricCipherKeyPair pair() {
        SPHINCS256KeyPairGenerator g = new SPHINCS256KeyPairGenerator();
        g.init(new SPHINCS256KeyGenerationParameters(new SecureRandom(), new SHA512tDigest(256)));
        return g.generateKeyPair();
    }

    static byte[] p8(AsymmetricCipherKeyPair p) throws Exception {
        return PrivateKeyInfoFactory.createPrivateKeyInfo(p.getPrivate()).getEncoded();
    }

    static byte[] x509(AsymmetricCipherKeyPair p) throws Exception {
        return SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(p.getPublic()).getEncoded();
    }

    static SphincsPrivateKey priv(byte[] b) throws Exception {
        return new SphincsPrivateKey(PrivateKeyInfo.getInstance(b));
    }

    static SphincsPublicKey pub(byte[] b) throws Exception {
        return new SphincsPublicKey(SubjectPublicKeyInfo.getInstance(b));
    }

    static void check(Key k, Key same, Key other, byte[] b, String format) {
        assertArrayEquals(b, k.getEncoded());
        assertArrayEquals(b, same.getEncoded());
        assertEquals("SPHINCS-256", k.getAlgorithm());
        assertEquals(format, k.getFormat());
        assertEquals(k, same);
        assertEquals(k.hashCode(), same.hashCode());
        assertNotEquals(k, other);
        assertFalse(k.equals(null) || k.equals(b));
    }

    @Test
    public void privateKey() throws Exception {
        byte[] b = p8(A);
        SphincsPrivateKey k = priv(b);
        k.key = new SphincsPrivateParams(k.key.keyData, null);
        check(priv(b), k, priv(p8(B)), b, "PKCS#8");
    }

    @Test
    public void publicKey() throws Exception {
        SphincsPublicKey k = pub(x509(A));
        k.key = new SphincsPublicParams(k.key.keyData, null);
        check(pub(x509(A)), k, pub(x509(B)), x509(A), "X.509");
    }

    @Test
    public void signsAndVerifies() throws Exception {
        SPHINCS256Signer s = new SPHINCS256Signer(new SHA512tDigest(256), new SHA512Digest());
        byte[] m = {1, 2, 3};
        s.init(true, priv(p8(A)).key);
        byte[] sig = s.generateSignature(m);
        s.init(false, pub(x509(A)).key);
        assertTrue(s.verifySignature(m, sig));
        s.init(false, pub(x509(B)).key);
        assertFalse(s.verifySignature(m, sig));
    }

    @Test(expected = NullPointerException.class)
    public void otherAlgorithm() throws Exception {
        priv(org.bouncycastle.crypto.util.PrivateKeyInfoFactory.createPrivateKeyInfo(
                new Ed25519PrivateKeyParameters(new SecureRandom())).getEncoded());
    }
}

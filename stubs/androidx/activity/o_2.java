// Replacement for a shared helper class of the app's shrunk build (not served): each area adds the methods it calls.
package androidx.activity;

import asn1.Asn1Object;
import asn1.Asn1Set;

import java.io.IOException;
import java.util.HexFormat;

import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;

import pkcs.PrivateKeyInfo;
import sphincs.SphincsPrivateParams;
import sphincs.SphincsPublicParams;
import x509.SubjectPublicKeyInfo;

public final class o_2 {

    /** Length of the QUIC variable-length encoding of v. */
    public static int m(long v) {
        if (v < 64) {
            return 1;
        } else if (v < 16384) {
            return 2;
        } else if (v < 1073741824) {
            return 4;
        }
        return 8;
    }

    /** Lowercase hex, no separator. */
    public static String n(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    /** PKCS#8 PrivateKeyInfo of a SPHINCS-256 private key. */
    public static Asn1Object H(SphincsPrivateParams k, Asn1Set attrs) throws IOException {
        return PrivateKeyInfo.getInstance(PrivateKeyInfoFactory.createPrivateKeyInfo(k, attrs));
    }

    /** X.509 SubjectPublicKeyInfo of a SPHINCS-256 public key. */
    public static Asn1Object I(SphincsPublicParams k) throws IOException {
        return SubjectPublicKeyInfo.getInstance(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(k));
    }
}

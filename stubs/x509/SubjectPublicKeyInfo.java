// Replacement of BouncyCastle's SubjectPublicKeyInfo under its renamed copy's name, handing on to bcprov.
package x509;

import asn1.Asn1Object;

import org.bouncycastle.asn1.ASN1Primitive;

public class SubjectPublicKeyInfo extends Asn1Object {
    public final AlgorithmIdentifier algorithm;
    public final byte[] keyData;

    public SubjectPublicKeyInfo(AlgorithmIdentifier algorithm, byte[] keyData) {
        this.algorithm = algorithm;
        this.keyData = keyData;
    }

    /**
     * From the encoded bytes or a BouncyCastle SubjectPublicKeyInfo.
     */
    public static SubjectPublicKeyInfo getInstance(Object o) {
        org.bouncycastle.asn1.x509.SubjectPublicKeyInfo info =
                org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(o);
        return new SubjectPublicKeyInfo(AlgorithmIdentifier.getInstance(info.getAlgorithm()),
                info.getPublicKeyData().getOctets());
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new org.bouncycastle.asn1.x509.SubjectPublicKeyInfo(
                org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(algorithm), keyData).toASN1Primitive();
    }
}

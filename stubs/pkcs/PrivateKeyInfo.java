// Replacement of BouncyCastle's PrivateKeyInfo under its renamed copy's name, handing on to bcprov.
package pkcs;

import asn1.Asn1Object;
import asn1.Asn1Set;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;

import x509.AlgorithmIdentifier;

public class PrivateKeyInfo extends Asn1Object {
    public final AlgorithmIdentifier privateKeyAlgorithm;
    public final Asn1Set attributes;
    private final org.bouncycastle.asn1.pkcs.PrivateKeyInfo info;

    public PrivateKeyInfo(AlgorithmIdentifier algorithm, ASN1Encodable key, Asn1Set attributes,
                          byte[] publicKey) throws IOException {
        this(new org.bouncycastle.asn1.pkcs.PrivateKeyInfo(
                org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(algorithm), key, attributes, publicKey));
    }

    private PrivateKeyInfo(org.bouncycastle.asn1.pkcs.PrivateKeyInfo info) {
        this.info = info;
        this.privateKeyAlgorithm = AlgorithmIdentifier.getInstance(info.getPrivateKeyAlgorithm());
        ASN1Set set = info.getAttributes();
        this.attributes = set == null ? null : new Asn1Set(set.toArray());
    }

    /**
     * From the encoded bytes or a BouncyCastle PrivateKeyInfo.
     */
    public static PrivateKeyInfo getInstance(Object o) {
        return new PrivateKeyInfo(org.bouncycastle.asn1.pkcs.PrivateKeyInfo.getInstance(o));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return info.toASN1Primitive();
    }
}

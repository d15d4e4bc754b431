// Replacement of BouncyCastle's x509 AlgorithmIdentifier under its renamed copy's name, handing on to bcprov.
package x509;

import asn1.Asn1Object;
import asn1.ObjectIdentifier;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;

public class AlgorithmIdentifier extends Asn1Object {
    public final ObjectIdentifier algorithm;
    public final ASN1Encodable parameters;

    public AlgorithmIdentifier(ObjectIdentifier algorithm) {
        this(algorithm, null);
    }

    public AlgorithmIdentifier(ObjectIdentifier algorithm, ASN1Encodable parameters) {
        this.algorithm = algorithm;
        this.parameters = parameters;
    }

    public static AlgorithmIdentifier getInstance(Object o) {
        org.bouncycastle.asn1.x509.AlgorithmIdentifier a =
                org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(o);
        return new AlgorithmIdentifier(new ObjectIdentifier(a.getAlgorithm().getId()), a.getParameters());
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new org.bouncycastle.asn1.x509.AlgorithmIdentifier(algorithm, parameters).toASN1Primitive();
    }
}

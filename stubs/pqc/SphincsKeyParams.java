// Replacement of BouncyCastle's SPHINCS256KeyParams under its renamed copy's name, handing on to bcprov.
package pqc;

import asn1.Asn1Object;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.pqc.asn1.SPHINCS256KeyParams;

import x509.AlgorithmIdentifier;

public class SphincsKeyParams extends Asn1Object {
    public final AlgorithmIdentifier treeDigest;

    public SphincsKeyParams(AlgorithmIdentifier treeDigest) {
        this.treeDigest = treeDigest;
    }

    public static SphincsKeyParams getInstance(Object o) {
        return new SphincsKeyParams(AlgorithmIdentifier.getInstance(SPHINCS256KeyParams.getInstance(o).getTreeDigest()));
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        return new SPHINCS256KeyParams(
                org.bouncycastle.asn1.x509.AlgorithmIdentifier.getInstance(treeDigest)).toASN1Primitive();
    }
}

// Replacement of BouncyCastle's ASN1Sequence, handing on to bcprov.
package der;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public abstract class Sequence extends Primitive {
    public final Encodable[] elements;

    Sequence(Encodable[] elements) {
        this.elements = elements;
    }

    public static Sequence getInstance(Object object) {
        return (Sequence) object;
    }

    @Override
    ASN1Primitive toBc() {
        ASN1Encodable[] encodables = new ASN1Encodable[elements.length];
        for (int i = 0; i < elements.length; i++) {
            encodables[i] = elements[i].toPrimitive().toBc();
        }
        return new DERSequence(encodables);
    }
}

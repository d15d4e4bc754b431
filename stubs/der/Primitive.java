// Replacement of BouncyCastle's ASN1Primitive, handing on to bcprov.
package der;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;

public abstract class Primitive extends DerObject {

    /**
     * Parses DER or BER bytes; only OCTET STRINGs and SEQUENCEs of them are read.
     */
    public static Primitive fromBytes(byte[] bytes) throws IOException {
        return of(ASN1Primitive.fromByteArray(bytes));
    }

    static Primitive of(ASN1Primitive primitive) throws IOException {
        if (primitive instanceof ASN1OctetString) {
            return new DefiniteOctetString(((ASN1OctetString) primitive).getOctets());
        }
        if (primitive instanceof ASN1Sequence) {
            ASN1Sequence sequence = (ASN1Sequence) primitive;
            Encodable[] elements = new Encodable[sequence.size()];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = of(sequence.getObjectAt(i).toASN1Primitive());
            }
            return new ParsedSequence(elements);
        }
        throw new IOException("unsupported ASN.1 type " + primitive.getClass().getSimpleName());
    }

    @Override
    public Primitive toPrimitive() {
        return this;
    }

    abstract ASN1Primitive toBc();
}

// Replacement of BouncyCastle's DERSet under its renamed copy's name, handing on to bcprov.
package asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSet;

public class Asn1Set extends DERSet {

    public Asn1Set(ASN1Encodable[] elements) {
        super(elements);
    }
}

// Replacement of BouncyCastle's ASN1ObjectIdentifier under its renamed copy's name, handing on to bcprov.
package asn1;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

public class ObjectIdentifier extends ASN1ObjectIdentifier {

    public ObjectIdentifier(String id) {
        super(id);
    }

    public boolean isEqual(ObjectIdentifier other) {
        return equals(other);
    }
}

// Replacement of BouncyCastle's ASN1OctetString, handing on to bcprov.
package der;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public abstract class OctetString extends Primitive {
    public final byte[] octets;

    OctetString(byte[] octets) {
        this.octets = octets;
    }

    @Override
    ASN1Primitive toBc() {
        return new DEROctetString(octets);
    }
}

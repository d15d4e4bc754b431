// Replacement of BouncyCastle's DEROctetString under its renamed copy's name, handing on to bcprov.
package asn1;

import org.bouncycastle.asn1.DEROctetString;

public class DerOctets extends DEROctetString {

    public DerOctets(byte[] octets) {
        super(octets);
    }
}

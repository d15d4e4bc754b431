// Replacement of BouncyCastle's ASN1Object under its renamed copy's name, handing on to bcprov.
package asn1;

import org.bouncycastle.asn1.ASN1Object;

public abstract class Asn1Object extends ASN1Object {
}

// Replacement of BouncyCastle's ASN1Object, handing on to bcprov.
package der;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encoding;

public abstract class DerObject implements Encodable {

    public byte[] getEncoded() throws IOException {
        return toPrimitive().toBc().getEncoded(ASN1Encoding.DER);
    }
}

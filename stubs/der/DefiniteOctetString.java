// Replacement of BouncyCastle's DEROctetString.
package der;

public class DefiniteOctetString extends OctetString {

    public DefiniteOctetString(byte[] octets) {
        super(octets);
    }
}

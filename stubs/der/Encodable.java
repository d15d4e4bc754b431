// Replacement of BouncyCastle's ASN1Encodable (der.* is a renamed copy of BouncyCastle's ASN.1).
package der;

public interface Encodable {
    Primitive toPrimitive();
}

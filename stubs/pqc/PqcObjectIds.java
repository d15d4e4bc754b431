// Replacement of BouncyCastle's PQCObjectIdentifiers (the SPHINCS-256 one) under its renamed copy's name.
package pqc;

import asn1.ObjectIdentifier;

import org.bouncycastle.pqc.asn1.PQCObjectIdentifiers;

public interface PqcObjectIds {
    ObjectIdentifier sphincs256 = new ObjectIdentifier(PQCObjectIdentifiers.sphincs256.getId());
}

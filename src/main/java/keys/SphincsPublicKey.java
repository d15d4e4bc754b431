/*
 * Wraps a SPHINCS-256 public key decoded from an X.509 SubjectPublicKeyInfo and can encode it back
 * to that form. The constructor reads the tree-digest OID from the algorithm parameters and builds
 * the key parameters with PublicKeyFactory. Unlike the private key, it keeps no attribute set.
 * equals and hashCode both combine the digest OID with the raw key bytes.
 */
package keys;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.pqc.asn1.PQCObjectIdentifiers;
import org.bouncycastle.pqc.asn1.SPHINCS256KeyParams;
import org.bouncycastle.pqc.crypto.sphincs.SPHINCSPublicKeyParameters;
import org.bouncycastle.pqc.crypto.util.PublicKeyFactory;
import org.bouncycastle.pqc.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.util.Arrays;

public final class SphincsPublicKey implements PublicKey, Key {
    public transient SPHINCSPublicKeyParameters key;
    /**
     * Despite its name, this holds the tree-digest algorithm OID from the parameters, not the key
     * bytes.
     */
    public transient ASN1ObjectIdentifier publicKey;

    public SphincsPublicKey(SubjectPublicKeyInfo publicKeyInfo) throws IOException {
        SPHINCS256KeyParams params =
                SPHINCS256KeyParams.getInstance(publicKeyInfo.getAlgorithm().getParameters());
        this.publicKey = params.getTreeDigest().getAlgorithm();
        this.key = (SPHINCSPublicKeyParameters) PublicKeyFactory.createKey(publicKeyInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof SphincsPublicKey) {
            SphincsPublicKey other = (SphincsPublicKey) o;
            // Equality requires the same digest OID and byte-identical key data. Cloned arrays are
            // compared, so neither key's data is changed.
            return this.publicKey.equals(other.publicKey) &&
                    java.util.Arrays.equals(Arrays.clone(this.key.getKeyData()),
                            Arrays.clone(other.key.getKeyData()));
        } else {
            return false;
        }
    }

    @Override
    public String getAlgorithm() {
        return "SPHINCS-256";
    }

    @Override
    public byte[] getEncoded() {
        try {
            ASN1Object keyInfo;
            // With a tree digest in the params, SubjectPublicKeyInfoFactory produces the structure;
            // otherwise an X.509 SubjectPublicKeyInfo is built from the OID and key bytes.
            if (key.getTreeDigest() != null) {
                keyInfo = SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(key);
            } else {
                AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(PQCObjectIdentifiers.sphincs256, new SPHINCS256KeyParams(new AlgorithmIdentifier(this.publicKey)));
                // Here the raw key bytes become the subjectPublicKey bit string directly, under an
                // algorithm identifier that carries the stored digest OID.
                keyInfo = new SubjectPublicKeyInfo(algorithmIdentifier, Arrays.clone(this.key.getKeyData()));
            }
            return keyInfo.getEncoded();
        } catch (IOException ignored) {
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "X.509";
    }

    @Override
    public int hashCode() {
        // Uses the same inputs as equals, so keys that compare equal produce the same hash.
        return this.publicKey.hashCode() + 37 * Arrays.hashCode(Arrays.clone(key.getKeyData()));
    }

}

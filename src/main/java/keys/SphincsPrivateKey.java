/*
 * Wraps a SPHINCS-256 private key decoded from a PKCS#8 PrivateKeyInfo and can encode it back to
 * PKCS#8 bytes. The constructor keeps the info's attribute set, reads the tree-digest OID from the
 * algorithm parameters, and builds the Bouncy Castle key parameters with PrivateKeyFactory.
 * getEncoded uses these stored values to rebuild the structure. equals and hashCode both depend on
 * the same two values: the digest OID and the raw key bytes.
 */
package keys;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.pqc.asn1.PQCObjectIdentifiers;
import org.bouncycastle.pqc.asn1.SPHINCS256KeyParams;
import org.bouncycastle.pqc.crypto.sphincs.SPHINCSPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.util.PrivateKeyFactory;
import org.bouncycastle.pqc.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.util.Arrays;

public final class SphincsPrivateKey implements PrivateKey, Key {
    public transient ASN1Set params;
    public transient SPHINCSPrivateKeyParameters key;
    /**
     * Despite its name, this holds the tree-digest algorithm OID taken from the key parameters,
     * not any key material.
     */
    public transient ASN1ObjectIdentifier publicKey;

    public SphincsPrivateKey(PrivateKeyInfo privateKeyInfo) throws IOException {
        this.params = privateKeyInfo.getAttributes();

        // The local params (SPHINCS256KeyParams) shadows the field params (the attribute set), so
        // the field is set through this before this line.
        SPHINCS256KeyParams params =
                SPHINCS256KeyParams.getInstance(privateKeyInfo.getPrivateKeyAlgorithm().getParameters());
        this.publicKey = params.getTreeDigest().getAlgorithm();
        this.key = (SPHINCSPrivateKeyParameters) PrivateKeyFactory.createKey(privateKeyInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof SphincsPrivateKey) {
            SphincsPrivateKey other = (SphincsPrivateKey) o;
            // Two keys are equal only when their digest OIDs match and their key bytes match byte
            // for byte. The comparison runs on clones, so neither key's array is touched.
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
            // With a tree digest in the params, PrivateKeyInfoFactory produces the structure;
            // otherwise a PKCS#8 PrivateKeyInfo is built from the stored OID and key bytes.
            if (key.getTreeDigest() != null) {
                keyInfo = PrivateKeyInfoFactory.createPrivateKeyInfo(key, params);
            } else {
                AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(PQCObjectIdentifiers.sphincs256, new SPHINCS256KeyParams(new AlgorithmIdentifier(this.publicKey)));
                // The raw key bytes go into an octet string together with the stored attributes;
                // the last argument is null, so no public key is added.
                keyInfo = new PrivateKeyInfo(algorithmIdentifier, new DEROctetString(Arrays.clone(key.getKeyData())), params, null);
            }
            return keyInfo.getEncoded();
        } catch (IOException ignored) {
            return null;
        }
    }

    @Override
    public String getFormat() {
        return "PKCS#8";
    }

    @Override
    public int hashCode() {
        // Combines the same two values that equals compares, so equal keys hash alike:
        // digestOidHash + 37 * keyBytesHash.
        return this.publicKey.hashCode() + 37 * Arrays.hashCode(Arrays.clone(key.getKeyData()));
    }

}

package keys;

import androidx.activity.o_2;

import asn1.Asn1Object;
import asn1.Asn1Set;
import asn1.DerOctets;
import asn1.ObjectIdentifier;

import java.io.IOException;
import java.security.Key;
import java.security.PrivateKey;
import java.util.Arrays;

import keyfactory.PrivateParamsFactory;
import pkcs.PrivateKeyInfo;
import pqc.PqcObjectIds;
import pqc.SphincsKeyParams;
import sphincs.SphincsPrivateParams;
import util.ByteArrays;
import x509.AlgorithmIdentifier;

/**
 * SPHINCS-256 private key kept as parsed params plus a tree-digest OID; the fields are transient,
 * so Java serialization does not carry them.
 */
public final class SphincsPrivateKey implements PrivateKey, Key {
    public transient Asn1Set params;
    public transient SphincsPrivateParams key;
    public transient ObjectIdentifier publicKey;

    public SphincsPrivateKey(PrivateKeyInfo privateKeyInfo) throws IOException {
        this.params = privateKeyInfo.attributes;

        SphincsKeyParams params =
                SphincsKeyParams.getInstance(privateKeyInfo.privateKeyAlgorithm.parameters);
        // The field named publicKey holds the tree-digest algorithm OID from the key parameters,
        // not key material; equals and hashCode both use it.
        this.publicKey = params.treeDigest.algorithm;
        this.key = (SphincsPrivateParams) PrivateParamsFactory.createKey(privateKeyInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof SphincsPrivateKey) {
            SphincsPrivateKey other = (SphincsPrivateKey) o;
            // Equal keys need the same tree-digest OID and identical key bytes.
            return this.publicKey.isEqual(other.publicKey) &&
                    Arrays.equals(ByteArrays.copy(this.key.keyData),
                            ByteArrays.copy(other.key.keyData));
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
            Asn1Object keyInfo;
            // With a tree digest in the params, o_2.H produces the structure; otherwise a PKCS#8
            // PrivateKeyInfo is built from the stored OID and key bytes.
            if (key.getTreeDigest() != null) {
                keyInfo = o_2.H(key, params);
            } else {
                AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(PqcObjectIds.sphincs256, new SphincsKeyParams(new AlgorithmIdentifier(this.publicKey)));
                keyInfo = new PrivateKeyInfo(algorithmIdentifier, new DerOctets(ByteArrays.copy(key.keyData)), params, null);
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
        // Built from the same two inputs equals compares, so equal keys get equal hashes.
        return this.publicKey.hashCode() + 37 * ByteArrays.hash(ByteArrays.copy(key.keyData));
    }

}

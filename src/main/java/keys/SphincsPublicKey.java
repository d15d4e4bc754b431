package keys;

import androidx.activity.o_2;

import asn1.Asn1Object;
import asn1.ObjectIdentifier;

import java.io.IOException;
import java.security.Key;
import java.security.PublicKey;
import java.util.Arrays;

import keyfactory.PublicParamsFactory;
import pqc.PqcObjectIds;
import pqc.SphincsKeyParams;
import sphincs.SphincsPublicParams;
import util.ByteArrays;
import x509.AlgorithmIdentifier;
import x509.SubjectPublicKeyInfo;

/**
 * SPHINCS-256 public key kept as parsed params plus a tree-digest OID; the fields are transient
 * and are not serialized.
 */
public final class SphincsPublicKey implements PublicKey, Key {
    public transient SphincsPublicParams key;
    public transient ObjectIdentifier publicKey;

    public SphincsPublicKey(SubjectPublicKeyInfo publicKeyInfo) throws IOException {
        SphincsKeyParams params =
                SphincsKeyParams.getInstance(publicKeyInfo.algorithm.parameters);
        // Despite its name, publicKey holds the tree-digest algorithm OID, not key bytes.
        this.publicKey = params.treeDigest.algorithm;
        this.key = (SphincsPublicParams) PublicParamsFactory.createKey(publicKeyInfo);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof SphincsPublicKey) {
            SphincsPublicKey other = (SphincsPublicKey) o;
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
            // With a tree digest in the params, o_2.I produces the structure; otherwise an X.509
            // SubjectPublicKeyInfo is built from the OID and key bytes.
            if (key.getTreeDigest() != null) {
                keyInfo = o_2.I(key);
            } else {
                AlgorithmIdentifier algorithmIdentifier = new AlgorithmIdentifier(PqcObjectIds.sphincs256, new SphincsKeyParams(new AlgorithmIdentifier(this.publicKey)));
                keyInfo = new SubjectPublicKeyInfo(algorithmIdentifier, ByteArrays.copy(this.key.keyData));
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
        // Uses the same inputs as equals, keeping hashCode consistent with it.
        return this.publicKey.hashCode() + 37 * ByteArrays.hash(ByteArrays.copy(key.keyData));
    }

}

// Replacement of BouncyCastle's SPHINCSPublicKeyParameters under its renamed copy's name, handing on to bcprov.
package sphincs;

import org.bouncycastle.pqc.crypto.sphincs.SPHINCSPublicKeyParameters;

public class SphincsPublicParams extends SPHINCSPublicKeyParameters {
    public final byte[] keyData;

    public SphincsPublicParams(byte[] keyData, String treeDigest) {
        super(keyData, treeDigest);
        this.keyData = getKeyData();
    }
}

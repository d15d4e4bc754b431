// Replacement of BouncyCastle's SPHINCSPrivateKeyParameters under its renamed copy's name, handing on to bcprov.
package sphincs;

import org.bouncycastle.pqc.crypto.sphincs.SPHINCSPrivateKeyParameters;

public class SphincsPrivateParams extends SPHINCSPrivateKeyParameters {
    public final byte[] keyData;

    public SphincsPrivateParams(byte[] keyData, String treeDigest) {
        super(keyData, treeDigest);
        this.keyData = getKeyData();
    }
}

// Replacement of BouncyCastle's pqc PrivateKeyFactory under its renamed copy's name, handing on to bcprov.
package keyfactory;

import java.io.IOException;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.pqc.crypto.sphincs.SPHINCSPrivateKeyParameters;
import org.bouncycastle.pqc.crypto.util.PrivateKeyFactory;

import pkcs.PrivateKeyInfo;
import sphincs.SphincsPrivateParams;

public final class PrivateParamsFactory {

    public static AsymmetricKeyParameter createKey(PrivateKeyInfo info) throws IOException {
        AsymmetricKeyParameter k = PrivateKeyFactory.createKey(info.getEncoded());
        return k instanceof SPHINCSPrivateKeyParameters p ? new SphincsPrivateParams(p.getKeyData(), p.getTreeDigest()) : k;
    }
}

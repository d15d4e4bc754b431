// Replacement of BouncyCastle's pqc PublicKeyFactory under its renamed copy's name, handing on to bcprov.
package keyfactory;

import java.io.IOException;

import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.pqc.crypto.sphincs.SPHINCSPublicKeyParameters;
import org.bouncycastle.pqc.crypto.util.PublicKeyFactory;

import sphincs.SphincsPublicParams;
import x509.SubjectPublicKeyInfo;

public final class PublicParamsFactory {

    public static AsymmetricKeyParameter createKey(SubjectPublicKeyInfo info) throws IOException {
        AsymmetricKeyParameter k = PublicKeyFactory.createKey(info.getEncoded());
        return k instanceof SPHINCSPublicKeyParameters p ? new SphincsPublicParams(p.getKeyData(), p.getTreeDigest()) : k;
    }
}

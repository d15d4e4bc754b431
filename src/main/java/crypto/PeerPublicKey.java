/*
 * verify checks an Ed25519 signature over the whole message with BouncyCastle and reports failure
 * as SignatureException rather than returning a boolean.
 */
package crypto;

import java.security.SignatureException;

import org.bouncycastle.crypto.params.Ed25519PublicKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;

/**
 * A peer's host public key: libp2p key type and raw key bytes (Ed25519).
 */
public final class PeerPublicKey {
    public final int type;
    public final byte[] data;

    public PeerPublicKey(int type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public void verify(byte[] message, byte[] signature) throws SignatureException {
        Ed25519Signer signer = new Ed25519Signer();
        // false selects verification; the parameters constructor rejects key data that is not 32
        // bytes long.
        signer.init(false, new Ed25519PublicKeyParameters(data));
        signer.update(message, 0, message.length);
        if (!signer.verifySignature(signature)) {
            throw new SignatureException("invalid signature");
        }
    }
}

/*
 * Holds a node's TLS certificate material and provides static helpers for the libp2p public key
 * extension. A peer's identity is carried inside its self-signed X.509 certificate. extractPeerKey
 * reads the extension, decodes the encoded public key inside it, and passes that key a message
 * built from the certificate's own public key together with the extension's signature. It then
 * turns the key into a PeerKey. checkCertificate tests validity, the self-signature and the
 * critical extensions, and requires the extension to be present. HandshakeSignature builds the
 * two-element sequence that extractPeerKey reads.
 */
package tls;

import codec.KeyCodec;

import crypto.PeerPublicKey;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DLSequence;

import peer.PeerKey;
import support.Bytes;

public final class PeerCertificate {
    public static final int[] libp2pOid;
    public final PrivateKey privateKey;
    public final X509Certificate certificate;
    public final byte[] extension;

    public final byte[] signature;

    // OID of the libp2p public key extension, joined from its parts
    static {
        // The two parts have lengths 7 and 2, so the result has 9 arcs. oidString renders them as
        // "1.3.6.1.4.1.53594.1.1".
        int[][] parts = {{1, 3, 6, 1, 4, 1, 53594}, {1, 1}};
        int length = 0;
        for (int[] part : parts) {
            length += part.length;
        }
        int[] oid = new int[length];
        int offset = 0;
        for (int[] part : parts) {
            System.arraycopy(part, 0, oid, offset, part.length);
            offset += part.length;
        }
        libp2pOid = oid;
    }

    public PeerCertificate(X509Certificate certificate,
                           PrivateKey privateKey,
                           byte[] extension,
                           byte[] signature) {
        this.extension = extension;
        this.signature = signature;
        this.privateKey = privateKey;
        this.certificate = certificate;
    }

    public static PeerKey extractPeerKey(X509Certificate cert) throws Exception {
        // getExtensionValue returns the DER-encoded OCTET STRING that wraps the extension value,
        // or null if it is absent (null throws here). The next line unwraps that outer layer.
        byte[] extensionValue = Objects.requireNonNull(cert.getExtensionValue(oidString()));

        ASN1OctetString extValue = (ASN1OctetString) ASN1Primitive.fromByteArray(extensionValue);

        // The cast requires the parser to return a definite-length sequence; any other result
        // fails with ClassCastException.
        ASN1Sequence bseq = (DLSequence) ASN1Sequence.getInstance(ASN1Primitive.
                fromByteArray(extValue.getOctets()));

        // Element 1 is the signature and element 0 is the encoded public key, the same order
        // HandshakeSignature writes.
        var signature = (DEROctetString) bseq.getObjectAt(1);
        var publicKeyProto = (DEROctetString) bseq.getObjectAt(0);

        PeerPublicKey decodedProtoPubKey =
                KeyCodec.unmarshalPublicKey(publicKeyProto.getOctets());

        var certPublicKey = cert.getPublicKey();
        byte[] publicKeyEncoded = certPublicKey.getEncoded();

        // The signed message is the ASCII prefix followed by the DER encoding of the certificate's
        // public key. This ties the TLS key to the peer's identity key.
        byte[] toBeSigned = Bytes.concat("libp2p-tls-handshake:".getBytes(),
                publicKeyEncoded);

        decodedProtoPubKey.verify(toBeSigned, signature.getOctets());

        return KeyCodec.toPeerKey(decodedProtoPubKey);
    }


    public static String oidString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < libp2pOid.length; i++) {
            if (i > 0) {
                sb.append(".");
            }
            sb.append(libp2pOid[i]);
        }
        return sb.toString();
    }

    public static void checkCertificate(X509Certificate cert) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, CertificateException {
        cert.checkValidity();
        // Checking the signature against the certificate's own public key only passes for a
        // self-signed certificate.
        cert.verify(cert.getPublicKey()); // verifies self-signed

        Set<String> extensions = cert.getCriticalExtensionOIDs();
        boolean hasExt = false;

        // Only the libp2p extension may be critical. For example, the critical set {libp2p OID,
        // any other OID} has size 2 and is rejected, and a set holding only some other OID is
        // rejected too.
        if (extensions.contains(oidString())) {
            if (extensions.size() > 1) {
                throw new CertificateException("unknown critical extensions");
            }
            hasExt = true;
        } else if (!extensions.isEmpty()) {
            throw new CertificateException("unknown critical extensions");
        }

        Set<String> nonCritical = cert.getNonCriticalExtensionOIDs();

        // The extension may also appear as non-critical; it must be present in one of the two sets
        // or the check fails.
        if (!hasExt && nonCritical.contains(oidString())) {
            hasExt = true;
        }

        if (!hasExt) {
            String msg = "libp2p Public Key Extension is missing";
            throw new CertificateException(msg);
        }

    }

    public static final class HandshakeSignature extends ASN1Object {
        public final DEROctetString publicKey;
        public final DEROctetString signature;

        public HandshakeSignature(byte[] publicKey, byte[] signature) {
            this.publicKey = new DEROctetString(publicKey);
            this.signature = new DEROctetString(signature);
        }

        @Override
        public ASN1Primitive toASN1Primitive() {
            // Encodes as a DER SEQUENCE of the public key and then the signature.
            return new DERSequence(
                    new ASN1Encodable[]{publicKey, signature}
            );
        }
    }

}

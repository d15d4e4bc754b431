package tls;

import static java.math.BigInteger.ONE;
import static org.junit.Assert.*;
import static tls.PeerCertificate.*;

import codec.KeyCodec;
import core.PeerId;
import java.security.*;
import java.security.cert.*;
import java.util.*;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.crypto.signers.Ed25519Signer;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import peer.PeerKey;
import protocol.ProtocolLists;
import support.Bytes;

public class PeerCertificateTest {
    static final Ed25519PrivateKeyParameters HOST = new Ed25519PrivateKeyParameters(new SecureRandom());

    static byte[] proto(Ed25519PrivateKeyParameters h) {
        return Bytes.concat(new byte[]{8, 1, 18, 32}, h.generatePublicKey().getEncoded());
    }

    static PeerKey key(Ed25519PrivateKeyParameters h) {
        return KeyCodec.toPeerKey(KeyCodec.unmarshalPublicKey(proto(h)));
    }

    static X509Certificate cert(Ed25519PrivateKeyParameters h) throws Exception {
        return cert(h, 0, true, null, 0, false);
    }

    /** Self-signed by h (null: no extension), sig[0] ^ flip, extra: another extension's criticality. */
    static X509Certificate cert(Ed25519PrivateKeyParameters h, int flip, boolean crit, Boolean extra,
                                int hours, boolean otherSigner) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        KeyPair kp = g.generateKeyPair();
        long t = System.currentTimeMillis() + hours * 3600_000L;
        X500Name n = new X500Name("CN=p");
        var b = new JcaX509v3CertificateBuilder(n, ONE, new Date(t - 3600_000), new Date(t + 3600_000), n,
                kp.getPublic());
        if (h != null) {
            Ed25519Signer s = new Ed25519Signer();
            s.init(true, h);
            byte[] m = Bytes.concat("libp2p-tls-handshake:".getBytes(), kp.getPublic().getEncoded());
            s.update(m, 0, m.length);
            byte[] sig = s.generateSignature();
            sig[0] ^= flip;
            b.addExtension(new ASN1ObjectIdentifier(oidString()), crit,
                    new HandshakeSignature(proto(h), sig).getEncoded());
        }
        if (extra != null) {
            b.addExtension(new ASN1ObjectIdentifier("1.2.3.4"), extra, new byte[]{5, 0});
        }
        PrivateKey signer = (otherSigner ? g.generateKeyPair() : kp).getPrivate();
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(signer)));
    }

    @Test
    public void checkCertificateRules() throws Exception {
        for (boolean crit : new boolean[]{true, false}) {
            checkCertificate(cert(HOST, 0, crit, null, 0, false));
            assertEquals("unknown critical extensions", assertThrows(CertificateException.class,
                    () -> checkCertificate(cert(HOST, 0, crit, true, 0, false))).getMessage());
        }
        assertThrows(CertificateExpiredException.class, () -> checkCertificate(cert(HOST, 0, true, null, -3, false)));
        assertThrows(SignatureException.class, () -> checkCertificate(cert(HOST, 0, true, null, 0, true)));
        assertEquals("libp2p Public Key Extension is missing", assertThrows(CertificateException.class,
                () -> checkCertificate(cert(null, 0, true, false, 0, false))).getMessage());
    }

    @Test
    public void extractPeerKeyReadsSignedHostKey() throws Exception {
        PeerKey key = extractPeerKey(cert(HOST, 0, false, null, 0, false));
        assertEquals(key(HOST), key);
        assertEquals(38, key.bytes.length);
        assertTrue(key.toString().startsWith("002408011220"));
        assertThrows(SignatureException.class, () -> extractPeerKey(cert(HOST, 1, true, null, 0, false)));
        assertThrows(NullPointerException.class, () -> extractPeerKey(cert(null)));
        assertThrows(IllegalArgumentException.class, () -> KeyCodec.unmarshalPublicKey(new byte[]{8, 0, 18, 0}));
    }

    @Test
    public void trustManagerWantsExpectedPeer() throws Exception {
        X509Certificate[] chain = {cert(HOST)};
        new PeerTrustManager(new PeerId(key(HOST).bytes)).checkServerTrusted(chain, "EC");
        PeerId other = new PeerId(key(new Ed25519PrivateKeyParameters(new SecureRandom())).bytes);
        assertThrows(CertificateException.class, () -> new PeerTrustManager(other).checkServerTrusted(chain, "EC"));
    }

    @Test
    public void protocolListsFollowMode() {
        TlsTransport transport = new TlsTransport(TlsTransport.Mode.PRIMARY);
        ProtocolListSupplier supplier = new ProtocolListSupplier(transport);
        ((List) supplier.get()).add("x");
        assertEquals(ProtocolLists.primary, supplier.get());
        transport.mode.set(TlsTransport.Mode.SECONDARY);
        assertEquals(ProtocolLists.secondary, supplier.get());
        transport.mode.set(TlsTransport.Mode.BOTH);
        List<String> both = new ArrayList<>(ProtocolLists.primary);
        both.addAll(ProtocolLists.secondary);
        assertEquals(both, supplier.get());
    }
}

package tls;

import static codec.KeyCodec.*;
import static java.math.BigInteger.ONE;
import static org.junit.Assert.*;
import static quic.QuicConnectionBuilder.*;
import static tls.PeerCertificate.*;
import static tls.TlsTransport.Mode.*;

import connection.QuicClientConnection;
import core.*;
import host.PeerTransportParameters;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.*;
import java.security.*;
import java.security.cert.*;
import java.util.*;
import java.util.concurrent.*;
import net.Reply;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.*;
import org.bouncycastle.crypto.params.*;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;
import quic.QuicConnection;
import support.Bytes;

public class TlsTest {
    static final Ed25519PrivateKeyParameters HOST = host();
    final Map<String, Object> m = new HashMap<>();
    final List<Object> got = new ArrayList<>();

    static Ed25519PrivateKeyParameters host() {
        return new Ed25519PrivateKeyParameters(new SecureRandom());
    }

    static byte[] proto(Ed25519PrivateKeyParameters h) {
        return Bytes.concat(new byte[]{8, 1, 18, 32}, h.generatePublicKey().getEncoded());
    }

    static peer.PeerKey key(Ed25519PrivateKeyParameters h) {
        return toPeerKey(unmarshalPublicKey(proto(h)));
    }

    /** o: f bad sig, n non-critical, x/y other (non-)critical extension, e expired. */
    static X509Certificate cert(Ed25519PrivateKeyParameters h, String o) throws Exception {
        var kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
        long t = System.currentTimeMillis() - (o.contains("e") ? 3 : 0) * 3600_000L;
        var n = new X500Name("CN=p");
        var b = new JcaX509v3CertificateBuilder(n, ONE, new Date(t - 3600_000), new Date(t + 3600_000), n,
                kp.getPublic());
        if (h != null) {
            byte[] msg = Bytes.concat("libp2p-tls-handshake:".getBytes(), kp.getPublic().getEncoded());
            byte[] sig = new byte[64];
            h.sign(0, null, msg, 0, msg.length, sig, 0);
            sig[0] ^= o.contains("f") ? 1 : 0;
            b.addExtension(new ASN1ObjectIdentifier(oidString()), !o.contains("n"),
                    new HandshakeSignature(proto(h), sig).getEncoded());
        }
        if (o.matches(".*[xy].*")) {
            b.addExtension(new ASN1ObjectIdentifier("1.2.3.4"), o.contains("x"), new byte[]{5, 0});
        }
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())));
    }

    @Test
    public void certificateCheckAndPeerKey() throws Exception {
        checkCertificate(cert(HOST, "n"));
        for (String o : new String[]{"x", "nx"}) {
            assertEquals("unknown critical extensions", assertThrows(CertificateException.class,
                    () -> checkCertificate(cert(HOST, o))).getMessage());
        }
        assertThrows(CertificateExpiredException.class, () -> checkCertificate(cert(HOST, "e")));
        assertEquals("libp2p Public Key Extension is missing", assertThrows(CertificateException.class,
                () -> checkCertificate(cert(null, "y"))).getMessage());
        var key = extractPeerKey(cert(HOST, "n"));
        assertEquals(key(HOST), key);
        assertTrue(key.toString().startsWith("002408011220"));
        assertThrows(SignatureException.class, () -> extractPeerKey(cert(HOST, "f")));
        assertThrows(NullPointerException.class, () -> extractPeerKey(cert(null, "")));
    }

    @Test
    public void protocolListsFollowMode() {
        var t = new TlsTransport(PRIMARY);
        var s = new ProtocolListSupplier(t);
        ((List) s.get()).add("x");
        assertEquals(List.of("libp2p"), s.get());
        t.mode.set(SECONDARY);
        assertEquals(List.of("h2"), s.get());
        t.mode.set(BOTH);
        assertEquals(List.of("libp2p", "h2"), s.get());
    }

    /** Answers from m, records calls as name(). */
    QuicConnection conn() {
        return (QuicConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{QuicConnection.class}, (p, f, args) -> {
                    String n = f.getName();
                    m.put(n.equals("setPeerAttribute") ? "getPeerAttribute" : n + "()", args == null ? 1 : args[0]);
                    return m.get(n);
                });
    }

    boolean closes(filter.PeerFilter gate, X509Certificate cert) {
        m.clear();
        m.put("getRemoteCertificate", cert);
        new GatedConnectionHandler(gate, x -> {
            got.add(x);
            throw new Error();
        }).handlePacket(conn());
        return m.containsKey("close()");
    }

    @Test
    public void gateStoresKeyOrCloses() throws Exception {
        assertTrue(closes(k -> true, cert(HOST, "")) && closes(k -> false, null) && closes(k -> false, cert(HOST, "f")));
        assertTrue(got.isEmpty());
        assertFalse(closes(k -> !k.equals(key(HOST)), cert(HOST, "")));
        assertEquals(key(HOST), ((ConnectionAdapter) got.get(0)).getRemotePeerKey());
    }

    @Test
    public void adapterForwards() throws Exception {
        var remote = new InetSocketAddress("127.0.0.1", 1);
        var request = new CompletableFuture<Reply>();
        var id = new PeerId(new byte[1]);
        var a = new ConnectionAdapter(conn());
        m.putAll(Map.of("getId", 7, "isConnected", true, "getRemoteAddress", remote, "getLocalAddress", remote,
                "request", request, "createStream", request, "remote", id));
        assertEquals(List.of(7, true, remote, remote, request, id), List.of(a.getId(), a.isConnected(),
                a.getRemoteAddress(), a.getLocalAddress(), a.createStream(null), a.remote()));
        a.close();
        assertTrue(m.containsKey("close()"));
        assertThrows(NullPointerException.class, a::getRemotePeer);
        a.connection.setPeerAttribute(key(HOST));
        assertEquals(peer.PeerAddress.of(key(HOST), remote), a.getRemotePeer());
        var sent = a.send(null);
        assertFalse(sent == request || sent.isDone());
        Reply r = new Reply() {};
        request.complete(r);
        assertSame(r, sent.get());
        var e = new IOException();
        m.put("request", CompletableFuture.failedFuture(e));
        assertSame(e, assertThrows(ExecutionException.class, () -> a.send(null).get()).getCause());
    }

    @Test
    public void builderMakesClientConnection() throws Exception {
        var id = new PeerId(key(HOST).bytes);
        var local = new PeerCertificate(null, null, null, null);
        var peer = new PeerAddress(id, "ip4", "127.0.0.1", "udp", "4001", "quic-v1");
        for (boolean keep : new boolean[]{true, false}) {
            var c = (QuicClientConnection) connect(null, peer, new PeerTransportParameters(keep), local).connection;
            assertTrue(c.isConnected() && c.keepAlive == keep && c.remote() == id);
            assertEquals("/127.0.0.1:4001libp2pV1100[TLS_AES_128_GCM_SHA256]",
                    "" + c.address + c.applicationProtocol + c.version + c.initialRtt + c.cipherSuites);
            assertThrows(UnsupportedOperationException.class, () -> c.cipherSuites.add(null));
            c.close();
        }
        var off = new PeerTransportParameters(false);
        var c = createConnection(null, new PeerAddress(id, "ip4", "192.0.2.1", "udp", "4001", "quic-v1"), off, local, null);
        assertTrue(c.initialRtt == null && !c.isConnected() && c.tlsEngine.verifier.verify("", null));
        var tm = c.tlsEngine.trustManager;
        tm.checkServerTrusted(new X509Certificate[]{cert(HOST, "")}, "");
        X509Certificate[] other = {cert(host(), "")};
        assertThrows(CertificateException.class, () -> tm.checkServerTrusted(other, ""));
        c.close();
        assertEquals("Connection requires transport parameters",
                assertThrows(IllegalStateException.class, () -> connect(null, peer, null, local)).getMessage());
        var keyless = new PeerCertificate(cert(HOST, ""), null, null, null);
        var e = assertThrows(ConnectException.class, () -> createConnection(null, peer, off, keyless, null));
        assertEquals("certificate without its key", e.getMessage());
        assertNull(e.getCause());
    }
}

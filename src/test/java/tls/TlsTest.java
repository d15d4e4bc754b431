/*
 * Tests the libp2p TLS pieces against real BouncyCastle certificates: PeerCertificate's checks and
 * key extraction, the mode-driven protocol list, the connection gate, ConnectionAdapter and the
 * QUIC client builder. certificate makes self-signed EC certificates whose libp2p extension
 * carries a host-key signature, and each Option flag breaks or varies one part. QuicConnection is
 * faked by a dynamic proxy that records calls into answers and replies from it. Tests steer the
 * replies by putting values under method names, and they detect calls such as close() by their
 * recorded keys.
 */
package tls;

import static codec.KeyCodec.toPeerKey;
import static codec.KeyCodec.unmarshalPublicKey;

import static java.math.BigInteger.ONE;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import static quic.QuicConnectionBuilder.connect;
import static quic.QuicConnectionBuilder.createConnection;

import static tls.PeerCertificate.checkCertificate;
import static tls.PeerCertificate.extractPeerKey;
import static tls.PeerCertificate.oidString;
import static tls.TlsTransport.Mode.BOTH;
import static tls.TlsTransport.Mode.PRIMARY;
import static tls.TlsTransport.Mode.SECONDARY;

import connection.QuicClientConnection;

import core.PeerAddress;
import core.PeerId;

import filter.PeerFilter;

import host.PeerTransportParameters;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import net.Reply;
import net.luminis.quic.QuicConnection.QuicVersion;
import net.luminis.tls.TlsConstants.CipherSuite;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.crypto.params.Ed25519PrivateKeyParameters;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.Test;

import peer.PeerKey;

import quic.QuicConnection;

import support.Bytes;

public class TlsTest {
    /**
     * One random Ed25519 host key shared by all tests, so expected peer keys differ on every run
     * but match within a run.
     */
    static final Ed25519PrivateKeyParameters HOST = hostKey();
    /**
     * Written and read by the proxy connection: replies are keyed by the bare method name,
     * recorded calls by the name plus "()".
     */
    final Map<String, Object> answers = new HashMap<>();
    /**
     * Adapters that reached the gated handler; the list is fresh per test, since JUnit makes a new
     * instance for each test.
     */
    final List<Object> handled = new ArrayList<>();

    enum Option {
        BAD_SIGNATURE, KEY_NOT_CRITICAL, OTHER_CRITICAL, OTHER_NOT_CRITICAL, EXPIRED
    }

    static Ed25519PrivateKeyParameters hostKey() {
        return new Ed25519PrivateKeyParameters(new SecureRandom());
    }

    static byte[] marshalledPublicKey(Ed25519PrivateKeyParameters hostKey) {
        // A fixed four-byte prefix followed by the 32-byte public key, the form unmarshalPublicKey
        // reads back.
        return Bytes.concat(new byte[]{8, 1, 18, 32}, hostKey.generatePublicKey().getEncoded());
    }

    static PeerKey peerKey(Ed25519PrivateKeyParameters hostKey) {
        return toPeerKey(unmarshalPublicKey(marshalledPublicKey(hostKey)));
    }

    /**
     * Self-signed; a null host key leaves out the libp2p extension.
     */
    static X509Certificate certificate(Ed25519PrivateKeyParameters hostKey, Option... options) throws Exception {
        var chosen = List.of(options);
        var tlsKeys = KeyPairGenerator.getInstance("EC").generateKeyPair();
        // Validity runs from one hour before this midpoint to one hour after it. EXPIRED moves the
        // midpoint back three hours, so that certificate ended two hours ago.
        long midValidity = System.currentTimeMillis() - (chosen.contains(Option.EXPIRED) ? 3 : 0) * 3600_000L;
        var name = new X500Name("CN=p");
        var builder = new JcaX509v3CertificateBuilder(name, ONE, new Date(midValidity - 3600_000),
                new Date(midValidity + 3600_000), name, tlsKeys.getPublic());
        if (hostKey != null) {
            // The host key signs the fixed prefix followed by the DER encoding of the TLS public
            // key.
            byte[] message = Bytes.concat("libp2p-tls-handshake:".getBytes(), tlsKeys.getPublic().getEncoded());
            byte[] signature = new byte[64];
            hostKey.sign(0, null, message, 0, message.length, signature, 0);
            // For BAD_SIGNATURE, XOR with 1 flips the low bit of the first signature byte;
            // otherwise XOR with 0 leaves it unchanged.
            signature[0] ^= chosen.contains(Option.BAD_SIGNATURE) ? 1 : 0;
            // The libp2p extension is critical unless KEY_NOT_CRITICAL is chosen.
            builder.addExtension(new ASN1ObjectIdentifier(oidString()), !chosen.contains(Option.KEY_NOT_CRITICAL),
                    new PeerCertificate.HandshakeSignature(marshalledPublicKey(hostKey), signature).getEncoded());
        }
        if (chosen.contains(Option.OTHER_CRITICAL) || chosen.contains(Option.OTHER_NOT_CRITICAL)) {
            // Adds an extension whose OID the checker does not know; it is critical only for
            // OTHER_CRITICAL.
            builder.addExtension(new ASN1ObjectIdentifier("1.2.3.4"), chosen.contains(Option.OTHER_CRITICAL),
                    new byte[]{5, 0});
        }
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withECDSA").build(tlsKeys.getPrivate())));
    }

    /**
     * Pass only valid certificates with the libp2p key; read that key if well signed.
     */
    @Test
    public void certificateCheckAndPeerKey() throws Exception {
        checkCertificate(certificate(HOST, Option.KEY_NOT_CRITICAL));
        // An unknown critical extension fails whether or not the libp2p extension is critical.
        Option[][] otherCritical = {{Option.OTHER_CRITICAL}, {Option.KEY_NOT_CRITICAL, Option.OTHER_CRITICAL}};
        for (Option[] options : otherCritical) {
            assertEquals("unknown critical extensions", assertThrows(CertificateException.class,
                    () -> checkCertificate(certificate(HOST, options))).getMessage());
        }
        assertThrows(CertificateExpiredException.class, () -> checkCertificate(certificate(HOST, Option.EXPIRED)));
        // Without a host key the extension is absent, and a non-critical unknown extension does
        // not hide that.
        assertEquals("libp2p Public Key Extension is missing", assertThrows(CertificateException.class,
                () -> checkCertificate(certificate(null, Option.OTHER_NOT_CRITICAL))).getMessage());
        var key = extractPeerKey(certificate(HOST, Option.KEY_NOT_CRITICAL));
        assertArrayEquals(peerKey(HOST).bytes, key.bytes);
        assertThrows(SignatureException.class, () -> extractPeerKey(certificate(HOST, Option.BAD_SIGNATURE)));
        // Extraction from a certificate without the extension ends in a NullPointerException, not
        // a checked error.
        assertThrows(NullPointerException.class, () -> extractPeerKey(certificate(null)));
    }

    /**
     * A fresh list of the current mode's protocols.
     */
    @Test
    public void protocolListsFollowMode() {
        var transport = new TlsTransport(PRIMARY);
        var supplier = new ProtocolListSupplier(transport);
        ((List) supplier.get()).add("x");
        // Adding to a returned list leaves the next one unchanged, so each call builds a new list.
        // The mode is read on each call, so changes made after construction show.
        assertEquals(List.of("libp2p"), supplier.get());
        transport.mode.set(SECONDARY);
        assertEquals(List.of("h2"), supplier.get());
        transport.mode.set(BOTH);
        assertEquals(List.of("libp2p", "h2"), supplier.get());
    }

    /**
     * Answers calls from answers by name, records them as name().
     */
    QuicConnection recordingConnection() {
        // Every call first records its first argument, or 1 when it has none, then returns what
        // answers holds under the bare method name, or null. setPeerAttribute is recorded under
        // getPeerAttribute, so a later getPeerAttribute returns the stored value as a real
        // attribute would.
        return (QuicConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{QuicConnection.class}, (proxy, method, args) -> {
                    String name = method.getName();
                    answers.put(name.equals("setPeerAttribute") ? "getPeerAttribute" : name + "()",
                            args == null ? 1 : args[0]);
                    return answers.get(name);
                });
    }

    boolean closes(PeerFilter gate, X509Certificate certificate) {
        answers.clear();
        answers.put("getRemoteCertificate", certificate);
        // The handler records the adapter it is given and then throws an Error.
        new GatedConnectionHandler(gate, adapter -> {
            handled.add(adapter);
            throw new Error();
        }).handlePacket(recordingConnection());
        return answers.containsKey("close()");
    }

    /**
     * Close gated or badly certified connections, else store the key and hand on.
     */
    @Test
    public void gateStoresKeyOrCloses() throws Exception {
        // A gate that returns true for every key closes even a well-certified connection.
        assertTrue(closes(key -> true, certificate(HOST)));
        // With no certificate the connection closes, although the gate lets every key through.
        assertTrue(closes(key -> false, null));
        // A badly signed certificate closes too, though the gate passes every key.
        assertTrue(closes(key -> false, certificate(HOST, Option.BAD_SIGNATURE)));
        assertTrue(handled.isEmpty());
        // The gate passes only the host key, so this connection stays open and reaches the
        // handler.
        assertFalse(closes(key -> !Arrays.equals(key.bytes, peerKey(HOST).bytes), certificate(HOST)));
        // The adapter handed on reports the host's key, the one taken from the certificate.
        assertArrayEquals(peerKey(HOST).bytes, ((ConnectionAdapter) handled.get(0)).getRemotePeerKey().bytes);
    }

    /**
     * Send completes its own future from the request; getRemotePeer needs a stored key.
     */
    @Test
    public void adapterSendsAndGivesRemotePeer() throws Exception {
        var remote = new InetSocketAddress("127.0.0.1", 1);
        var request = new CompletableFuture<Reply>();
        var adapter = new ConnectionAdapter(recordingConnection());
        answers.putAll(Map.of("getRemoteAddress", remote, "request", request));
        // Nothing is stored under getPeerAttribute yet, so the proxy yields null and getRemotePeer
        // fails.
        assertThrows(NullPointerException.class, adapter::getRemotePeer);
        // Recorded under getPeerAttribute, so the adapter's next read gets this key.
        adapter.connection.setPeerAttribute(peerKey(HOST));
        var remotePeer = adapter.getRemotePeer();
        assertArrayEquals(peerKey(HOST).bytes, remotePeer.key.bytes);
        assertEquals(remote, remotePeer.address);
        var sent = adapter.send(null);
        // send hands out a future of its own, not the request's, and it stays pending until the
        // request completes.
        assertNotSame(request, sent);
        assertFalse(sent.isDone());
        Reply reply = new Reply() {};
        request.complete(reply);
        assertSame(reply, sent.get());
        var failure = new IOException();
        answers.put("request", CompletableFuture.failedFuture(failure));
        assertSame(failure, assertThrows(ExecutionException.class, () -> adapter.send(null).get()).getCause());
    }

    /**
     * A client connection to the peer's address, trusting only that peer.
     */
    @Test
    public void builderMakesClientConnection() throws Exception {
        var id = new PeerId(peerKey(HOST).bytes);
        var local = new PeerCertificate(null, null, null, null);
        var localPeer = new PeerAddress(id, "ip4", "127.0.0.1", "udp", "4001", "quic-v1");
        for (boolean keepAlive : new boolean[]{true, false}) {
            var client = (QuicClientConnection) connect(null, localPeer, new PeerTransportParameters(keepAlive),
                    local).connection;
            assertTrue(client.isConnected());
            assertEquals(keepAlive, client.keepAlive);
            assertSame(id, client.remote());
            assertEquals(new InetSocketAddress("127.0.0.1", 4001), client.address);
            assertEquals("libp2p", client.applicationProtocol);
            assertEquals(QuicVersion.V1, client.version);
            // The loopback client gets an initial RTT of 100, where the non-loopback one below
            // gets null.
            assertEquals(Integer.valueOf(100), client.initialRtt);
            assertEquals(List.of(CipherSuite.TLS_AES_128_GCM_SHA256), client.cipherSuites);
            assertThrows(UnsupportedOperationException.class, () -> client.cipherSuites.add(null));
            client.close();
        }
        // createConnection builds the client without connecting it, as the isConnected check
        // shows.
        var remoteClient = createConnection(null, new PeerAddress(id, "ip4", "192.0.2.1", "udp", "4001", "quic-v1"),
                new PeerTransportParameters(false), local, null);
        assertNull(remoteClient.initialRtt);
        assertFalse(remoteClient.isConnected());
        // Its trust manager accepts only certificates signed by the host key behind the expected
        // peer id.
        var trustManager = remoteClient.tlsEngine.trustManager;
        trustManager.checkServerTrusted(new X509Certificate[]{certificate(HOST)}, "");
        X509Certificate[] otherPeer = {certificate(hostKey())};
        assertThrows(CertificateException.class, () -> trustManager.checkServerTrusted(otherPeer, ""));
        remoteClient.close();
        assertEquals("Connection requires transport parameters",
                assertThrows(IllegalStateException.class, () -> connect(null, localPeer, null, local)).getMessage());
    }
}

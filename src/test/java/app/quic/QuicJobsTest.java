package app.quic;

import static org.junit.Assert.*;

import addressing.Endpoint;
import core.EncryptionLevel;
import core.InvalidPacketException;
import core.PacketDecodeException;
import core.Version;
import core.VersionHolder;
import frames.Sizable;
import handshake.CertificateEncoder;
import crypto.CipherSuite;
import handshake.Negotiator;
import keys.ConnectionSecrets;
import net.luminis.quic.frame.PingFrame;
import net.luminis.quic.packet.InitialPacket;
import results.Result;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.cert.CertificateFactory;
import java.time.Instant;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

public class QuicJobsTest {
    static final Version V1 = new Version(1);
    static final byte[] ID = HexFormat.of().parseHex("8394c8f03e515708");
    static final Instant NOW = Instant.now();
    static final CipherSuite AES = CipherSuite.TLS_AES_128_GCM_SHA256;

    // RFC 9001 A.2's client Initial header: version 1, destination id ID, no source id, no
    // token, packet number 2, protected with the client keys of ID and padded to 1200 bytes.
    static byte[] initial(int size) throws Exception {
        ConnectionSecrets keys = new ConnectionSecrets(new VersionHolder(V1), 1);
        keys.computeInitialKeys(ID);
        InitialPacket p = new InitialPacket(V1, new byte[0], ID, null, new PingFrame(V1));
        p.setPacketNumber(2);
        p.ensureSize(size);
        return p.generatePacketBytes(keys.getOwnAead(net.luminis.quic.common.EncryptionLevel.Initial));
    }

    static ServerConnectionCandidate candidate(ConnectionOptions options, byte[] id) {
        ServerConnectionCandidate c = new ServerConnectionCandidate(null, null, null, false, null, options,
                null, null, V1, new InetSocketAddress(InetAddress.getLoopbackAddress(), 4433), id);
        options.register(c, id);
        return c;
    }

    static ConnectionState started(ConnectionOptions options) throws Exception {
        ServerConnectionCandidate c = candidate(options, ID);
        c.receive(NOW, ByteBuffer.wrap(initial(1199)));
        return c.currentConnection.get();
    }

    @Test
    public void candidateStartsConnectionFromInitial() throws Exception {
        ConnectionOptions options = new ConnectionOptions();
        ServerConnectionCandidate c = candidate(options, ID);
        byte[] b = initial(1199);
        assertEquals(1200, b.length);
        packets.InitialPacket p = c.parseInitialPacket(ByteBuffer.wrap(b));
        assertEquals(2, (long) p.getPacketNumber());
        assertEquals(0, p.sourceId.length);
        assertNull(p.token);        c.receive(NOW, ByteBuffer.wrap(b));
        ConnectionState s = c.currentConnection.get();
        assertEquals(1200, s.bytesReceived);
        assertSame(s, options.get(new ConnectionId(s.parameters.destinationId)));
        assertSame(c, options.get(new ConnectionId(ID)));
        c.receive(NOW, ByteBuffer.allocate(10));
        assertEquals(1210, s.bytesReceived);
    }

    @Test
    public void candidateDropsBadDatagrams() throws Exception {
        byte[] b = initial(1199);
        for (ByteBuffer d : List.of(ByteBuffer.wrap(initial(0)), flip(b, 0x40), flip(b, 0x10))) {
            assertThrows(InvalidPacketException.class, () -> candidate(new ConnectionOptions(), ID).parseInitialPacket(d));
            assertDropped(ID, d.rewind());
        }
        assertDropped(new byte[8], ByteBuffer.wrap(b));
        assertThrows(PacketDecodeException.class,
                () -> candidate(new ConnectionOptions(), new byte[8]).parseInitialPacket(ByteBuffer.wrap(b)));
    }

    static ByteBuffer flip(byte[] b, int bit) {
        byte[] c = b.clone();
        c[0] ^= bit;
        return ByteBuffer.wrap(c);
    }

    static void assertDropped(byte[] id, ByteBuffer d) {
        ConnectionOptions options = new ConnectionOptions();
        ServerConnectionCandidate c = candidate(options, id);
        c.receive(NOW, d);
        assertNull(c.currentConnection.get());
        assertTrue(options.isEmpty());
    }

    @Test
    public void connectionIdIsContentKey() {
        ConnectionId a = new ConnectionId(new byte[]{10, -1});
        assertEquals(a, new ConnectionId(new byte[]{10, -1}));
        assertEquals(a.hashCode(), new ConnectionId(new byte[]{10, -1}).hashCode());
        assertNotEquals(a, new ConnectionId(new byte[]{10}));
        assertEquals("ConnectionSource[0aff]", a.toString());
    }

    @Test
    public void connectionConsumerSendsAndCloses() throws Exception {
        ConnectionOptions options = new ConnectionOptions();
        ConnectionState s = started(options);
        Sizable frame = new Sizable() { };
        new ConnectionConsumer(s, 1).accept(frame);
        assertEquals(List.of(frame), s.queued.get(EncryptionLevel.App));
        assertTrue(options.containsValue(s));
        new ConnectionConsumer(s, 0).accept(new Exception());
        assertFalse(options.containsValue(s));
    }

    @Test
    public void contextFunctionKinds() throws Exception {
        ConnectionState s = started(new ConnectionOptions());
        assertEquals("h2", new ContextFunction(0, s).apply("h2"));
        assertEquals("libp2p", new ContextFunction(0, s).apply("libp2p"));
        assertEquals("libp2p", s.protocol.get());

        byte[] der = Base64.getDecoder().decode("MIHSMIGFAhQW1olK/nCHc4Sj95NGfLr7XWS8pzAFBgMrZXAwDDEKMAgGA1UEAwwBYTAeFw0yNjEyMTUyMjQ1MDVaFw0yNjEyMTYyMjQ1MDVaMAwxCjAIBgNVBAMMAWEwKjAFBgMrZXADIQBCMZeBV2PDl3Qtg5/bvwrTxaKBeKyOHUA622iWkvyW5zAFBgMrZXADQQAYdV7vir8p+taclyv4X5G0rNwuM+5Neio9kcOA3nuruss4i/DZvD1sXiKVIxeQvK7McLha+WHqZTTaVKxkbH8C");
        Object cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        assertArrayEquals(der, (byte[]) new ContextFunction(1, new CertificateEncoder()).apply(cert));

        assertEquals("bc", new ContextFunction(2, "a.b").apply("a.bc"));
    }

    @Test
    public void contextSupplierKinds() {
        List<String> list = List.of("a");
        assertSame(list, ((Result) new ContextSupplier(0, list).get()).list);

        Result failed = (Result) new ContextSupplier(1, new Negotiator(List.of(AES, AES))).get();
        assertEquals(2, failed.code);
        assertEquals("Failed to negotiate a cipher (server only supports " + AES + ", " + AES + ")", failed.message);

        AtomicReference<Endpoint> held = new AtomicReference<>();
        ContextSupplier endpoint = new ContextSupplier(2, held);
        assertNull(endpoint.get());
        held.set(new Endpoint(InetAddress.getLoopbackAddress()));
        assertSame(held.get(), endpoint.get());
    }
}

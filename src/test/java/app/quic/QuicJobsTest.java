package app.quic;

import static java.util.concurrent.TimeUnit.*;
import static org.junit.Assert.*;

import addressing.*;
import addressing.PeerAddress;
import app.http2.*;
import core.*;
import crypto.CipherSuite;
import frames.*;
import handshake.*;
import java.io.*;
import java.net.*;
import java.nio.ByteBuffer;
import java.security.cert.CertificateFactory;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicReference;
import keys.ConnectionSecrets;
import memory.MemoryNetwork;
import net.luminis.quic.frame.PingFrame;
import node.NodeHandler;
import org.junit.Test;
import packets.CountSource;
import peers.PeerInfo;
import peers.PendingTask;
import results.Result;
import service.PeerService;
import storage.EventStore;
import tls.Dialer;
import w4.DataFrame;
import z4.QueueTransport;

public class QuicJobsTest {
    static final Version V1 = new Version(1);
    static final byte[] ID = HexFormat.of().parseHex("8394c8f03e515708");
    static final Instant NOW = Instant.now();

    // A client Initial with RFC 9001 A.2's version 1, id ID and packet number 2, carrying a PING.
    static byte[] initial(int size) throws Exception {
        var keys = new ConnectionSecrets(new VersionHolder(V1), 1);
        keys.computeInitialKeys(ID);
        var p = new net.luminis.quic.packet.InitialPacket(V1, new byte[0], ID, null, new PingFrame(V1));
        p.setPacketNumber(2);
        p.ensureSize(size);
        return p.generatePacketBytes(keys.getOwnAead(net.luminis.quic.common.EncryptionLevel.Initial));
    }

    static ServerConnectionCandidate candidate(ConnectionOptions options, byte[] id) {
        var c = new ServerConnectionCandidate(null, null, null, false, null, options, null, null, V1,
                new InetSocketAddress("127.0.0.1", 4433), id);
        options.register(c, id);
        return c;
    }

    static ConnectionState started(ConnectionOptions options) throws Exception {
        var c = candidate(options, ID);
        c.receive(NOW, ByteBuffer.wrap(initial(1199)));
        return c.currentConnection.get();
    }

    @Test
    public void candidateStartsConnectionFromInitial() throws Exception {
        var options = new ConnectionOptions();
        var c = candidate(options, ID);
        byte[] b = initial(1199);
        var p = c.parseInitialPacket(ByteBuffer.wrap(b));
        assertEquals(List.of(1200, 2L, 0), List.of(b.length, p.getPacketNumber(), p.sourceId.length));
        c.receive(NOW, ByteBuffer.wrap(b));
        var s = c.currentConnection.get();
        assertSame(s, options.get(new ConnectionId(s.parameters.destinationId)));
        assertSame(c, options.get(new ConnectionId(ID)));
        c.receive(NOW, ByteBuffer.allocate(10));
        assertEquals(1210, s.bytesReceived);
    }

    @Test
    public void candidateDropsBadDatagrams() throws Exception {
        byte[] b = initial(1199), noFixedBit = b.clone(), zeroRtt = b.clone();
        noFixedBit[0] ^= 0x40;
        zeroRtt[0] ^= 0x10;
        for (byte[] d : List.of(initial(0), noFixedBit, zeroRtt)) {
            assertThrows(InvalidPacketException.class,
                    () -> candidate(new ConnectionOptions(), ID).parseInitialPacket(ByteBuffer.wrap(d)));
            assertDropped(ID, d);
        }
        assertDropped(new byte[8], b);
    }

    static void assertDropped(byte[] id, byte[] d) {
        var options = new ConnectionOptions();
        var c = candidate(options, id);
        c.receive(NOW, ByteBuffer.wrap(d));
        assertNull(c.currentConnection.get());
        assertTrue(options.isEmpty());
    }

    @Test
    public void connectionIdIsContentKey() {
        var a = new ConnectionId(new byte[]{10, -1});
        var b = new ConnectionId(a.bytes.clone());
        assertTrue(a.equals(b) && a.hashCode() == b.hashCode());
        assertEquals("ConnectionSource[0aff]", a.toString());
    }

    @Test
    public void connectionConsumersSendAndClose() throws Exception {
        var options = new ConnectionOptions();
        var s = started(options);
        Sizable frame = new Sizable() { };
        new ConnectionConsumer(s, 1).accept(frame);
        assertEquals(List.of(frame), s.queued.get(EncryptionLevel.App));
        new ConnectionConsumer(s, 0).accept(new Exception());
        assertFalse(options.containsValue(s));

        s = started(options);
        new ContextBiConsumer(0, s).accept(7, "bye");
        assertEquals(List.of(7, "bye", true), List.of(s.errorCode, s.errorReason, s.closed));
        assertFalse(options.containsValue(s));
    }

    @Test
    public void contextBiConsumerRefreshesStreamsWithWindow() throws Exception {
        var state = new app.http2.ConnectionState(1, 100, 1000, 1000, 1000);
        var queue = new QueueTransport(1200);
        var c = new Http2Connection(null, null, queue, state, 1, 10, 10, x -> y -> { });
        c.addSendCredits(1);
        ((Http2Stream) c.newStream(x -> y -> { }, MILLISECONDS).get()).write(new byte[250]);
        queue.frames.clear();
        state.queuedTotal.set(1000);
        state.streams.forEach(new ContextBiConsumer(1, state));
        queue.flush();
        assertEquals(150, ((DataFrame) queue.frames.poll()).length);
    }

    @Test
    public void contextFunctionsAndSuppliers() throws Exception {
        var s = started(new ConnectionOptions());
        new ContextFunction(0, s).apply("h2");
        assertEquals("libp2p", new ContextFunction(0, s).apply("libp2p"));
        assertEquals("libp2p", s.protocol.get());
        byte[] der = Base64.getDecoder().decode("MIHSMIGFAhQW1olK/nCHc4Sj95NGfLr7XWS8pzAFBgMrZXAwDDEKMAgGA1UEAwwBYTAeFw0yNjEyMTUyMjQ1MDVaFw0yNjEyMTYyMjQ1MDVaMAwxCjAIBgNVBAMMAWEwKjAFBgMrZXADIQBCMZeBV2PDl3Qtg5/bvwrTxaKBeKyOHUA622iWkvyW5zAFBgMrZXADQQAYdV7vir8p+taclyv4X5G0rNwuM+5Neio9kcOA3nuruss4i/DZvD1sXiKVIxeQvK7McLha+WHqZTTaVKxkbH8C");
        var cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        assertArrayEquals(der, (byte[]) new ContextFunction(1, new CertificateEncoder()).apply(cert));
        assertEquals("bc", new ContextFunction(2, "a.b").apply("a.bc"));

        var list = List.of();
        assertSame(list, ((Result) new ContextSupplier(0, list).get()).list);
        var aes = CipherSuite.TLS_AES_128_GCM_SHA256;
        var failed = (Result) new ContextSupplier(1, new Negotiator(List.of(aes, aes))).get();
        assertEquals(2, failed.code);
        assertEquals("Failed to negotiate a cipher (server only supports " + aes + ", " + aes + ")", failed.message);
        var held = new AtomicReference<Endpoint>();
        var endpoint = new ContextSupplier(2, held);
        assertNull(endpoint.get());
        held.set(new Endpoint(null));
        assertSame(held.get(), endpoint.get());
    }

    @Test
    public void dispatchConsumerKinds() throws Exception {
        var got = new ArrayList<>();
        Frame f = new Frame() { };
        new DispatchConsumer(f, (CountSource) () -> 5, NOW, 0).accept((FrameListener) (a, n, t) -> got.addAll(List.of(a, n, t)));
        assertEquals(List.of(f, 5, NOW), got);

        var node = new MemoryNetwork.Node(null, null, null);
        var d = new Dialer(new Dialer.Config(new NodeHandler(node)));
        var a = address(1);
        var known = address(2);
        PendingTask open = () -> false;
        new DispatchConsumer(d, Set.of(known), open, 1).accept(a);
        new DispatchConsumer(d, Set.of(known), open, 1).accept(known);
        new DispatchConsumer(d, Set.of(), (PendingTask) () -> true, 1).accept(address(3));
        new ContextBiConsumer(2, d).accept(null, new IOException());
        assertEquals(Set.of(a), node.getPeerStore());

        var ex = Executors.newSingleThreadExecutor();
        var local = peer("127.0.0.1");
        new DispatchConsumer(PeerService.INSTANCE, null, ex, 2).accept(local);
        new DispatchConsumer(PeerService.INSTANCE, null, ex, 2).accept(peer("192.0.2.1"));
        ex.shutdown();
        ex.awaitTermination(5, SECONDS);
        assertEquals(2, EventStore.getInstance(null).events.stream().filter(e -> e.type.equals("CONNECTIONS")).count());
        assertEquals(Set.of(local), PeerService.INSTANCE.peers);
    }

    static PeerAddress address(int port) {
        return new PeerAddress(new InetSocketAddress("127.0.0.1", port));
    }

    static PeerInfo peer(String ip) throws Exception {
        return new PeerInfo(new Endpoint(InetAddress.getByName(ip)));
    }
}

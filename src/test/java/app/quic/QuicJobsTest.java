/*
 * Drives the server side of QUIC connection setup and the small callback classes around it. A
 * ServerConnectionCandidate is registered in a ConnectionOptions map under the client's
 * destination id. It decrypts the first client Initial and, on success, creates a ConnectionState
 * that is registered under its own id and receives every later datagram. A bad Initial is dropped
 * and the candidate's own entry is removed. The other tests cover consumer, function and supplier
 * classes in which an integer kind, given to the constructor, selects what the single accept,
 * apply or get call does.
 */
package app.quic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import addressing.Endpoint;
import addressing.PeerAddress;

import app.http2.Http2Connection;
import app.http2.Http2Stream;

import core.FrameListener;

import frames.Frame;
import frames.Sizable;

import handshake.CertificateEncoder;
import handshake.Negotiator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.security.cert.CertificateFactory;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import keys.ConnectionSecrets;

import memory.MemoryNetwork;

import net.luminis.quic.common.EncryptionLevel;
import net.luminis.quic.frame.PingFrame;
import net.luminis.quic.impl.InvalidPacketException;
import net.luminis.quic.impl.Role;
import net.luminis.quic.impl.Version;
import net.luminis.quic.impl.VersionHolder;
import net.luminis.tls.TlsConstants.CipherSuite;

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
    static final Version VERSION_1 = new Version(1);
    /**
     * The generated Initials use this as their destination id, and the candidates are registered
     * under it, so by default the candidate derives the same Initial keys the client encrypted
     * with.
     */
    static final byte[] ID = HexFormat.of().parseHex("8394c8f03e515708");
    /**
     * One fixed timestamp, so the value that reaches a listener can be compared with assertEquals.
     */
    static final Instant NOW = Instant.now();

    // A client Initial with RFC 9001 A.2's version 1, id ID and packet number 2, carrying a PING.
    static byte[] initial(int size) throws Exception {
        var keys = new ConnectionSecrets(new VersionHolder(VERSION_1), Role.Client);
        // Initial keys are derived from the destination connection id, so the server can decrypt
        // only if it derives them from the same ID.
        keys.computeInitialKeys(ID);
        // The source id is empty, which the test below checks as sourceId.length 0, and the token
        // is null.
        var packet = new net.luminis.quic.packet.InitialPacket(VERSION_1, new byte[0], ID, null, new PingFrame(VERSION_1));
        packet.setPacketNumber(2);
        // With size 1199 the finished datagram is 1200 bytes, the minimum QUIC requires for a
        // client Initial. With size 0 there is no padding, and parseInitialPacket rejects that
        // datagram.
        packet.ensureSize(size);
        return packet.generatePacketBytes(keys.getOwnAead(EncryptionLevel.Initial));
    }

    static ServerConnectionCandidate candidate(ConnectionOptions options, byte[] id) {
        var candidate = new ServerConnectionCandidate(null, null, null, false, null, options, null, null, VERSION_1,
                new InetSocketAddress("127.0.0.1", 4433), id);
        // Registration must happen before receive, since a dropped datagram is expected to remove
        // this entry again.
        options.register(candidate, id);
        return candidate;
    }

    /**
     * Feeds one valid padded Initial and returns the connection it creates, which is now
     * registered in options next to the candidate.
     */
    static ConnectionState started(ConnectionOptions options) throws Exception {
        var candidate = candidate(options, ID);
        candidate.receive(NOW, ByteBuffer.wrap(initial(1199)));
        return candidate.currentConnection.get();
    }

    /**
     * An Initial starts a connection that gets later datagrams.
     */
    @Test
    public void candidateStartsConnectionFromInitial() throws Exception {
        var options = new ConnectionOptions();
        var candidate = candidate(options, ID);
        byte[] datagram = initial(1199);
        var packet = candidate.parseInitialPacket(ByteBuffer.wrap(datagram));
        assertEquals(1200, datagram.length);
        assertEquals(2L, (long) packet.getPacketNumber());
        assertEquals(0, packet.sourceId.length);
        candidate.receive(NOW, ByteBuffer.wrap(datagram));
        var state = candidate.currentConnection.get();
        // The new state is keyed by the destination id from its own parameters, while the
        // candidate stays under the client's ID.
        assertSame(state, options.get(new ConnectionId(state.parameters.destinationId)));
        assertSame(candidate, options.get(new ConnectionId(ID)));
        // Once a connection exists, later datagrams go to it uncounted by the candidate: 1200
        // bytes from the Initial plus 10 gives 1210.
        candidate.receive(NOW, ByteBuffer.allocate(10));
        assertEquals(1210, state.bytesReceived);
    }

    /**
     * Malformed or undecryptable Initials are dropped.
     */
    @Test
    public void candidateDropsBadDatagrams() throws Exception {
        byte[] datagram = initial(1199);
        byte[] noFixedBit = datagram.clone();
        byte[] zeroRtt = datagram.clone();
        // 0x40 is the long-header fixed bit, which must be 1 in a valid packet.
        noFixedBit[0] ^= 0x40;
        // Flipping 0x10 changes the long-header packet type from Initial to 0-RTT, which a
        // candidate will not accept as its first packet.
        zeroRtt[0] ^= 0x10;
        for (byte[] bad : List.of(initial(0), noFixedBit, zeroRtt)) {
            assertThrows(InvalidPacketException.class,
                    () -> candidate(new ConnectionOptions(), ID).parseInitialPacket(ByteBuffer.wrap(bad)));
            assertDropped(ID, bad);
        }
        // A well-formed datagram, but the candidate is registered under a different id, so its
        // derived keys don't match and decryption fails.
        assertDropped(new byte[8], datagram);
    }

    /**
     * candidate() registers the candidate in options, so an empty map after receive shows that the
     * drop also removed the candidate, not just that no connection was added.
     */
    static void assertDropped(byte[] id, byte[] datagram) {
        var options = new ConnectionOptions();
        var candidate = candidate(options, id);
        candidate.receive(NOW, ByteBuffer.wrap(datagram));
        assertNull(candidate.currentConnection.get());
        assertTrue(options.isEmpty());
    }

    /**
     * Ids compare, hash and print by content.
     */
    @Test
    public void connectionIdIsContentKey() {
        var original = new ConnectionId(new byte[]{10, -1});
        // A separate array with the same content, so equality and hashCode must come from the
        // bytes, not from array identity.
        var copy = new ConnectionId(original.bytes.clone());
        assertEquals(original, copy);
        assertEquals(original.hashCode(), copy.hashCode());
        // toString is the bytes in lowercase hex: 10 gives 0a and -1 gives ff.
        assertEquals("ConnectionSource[0aff]", original.toString());
    }

    /**
     * Send frames at App level and close connections.
     */
    @Test
    public void connectionConsumersSendAndClose() throws Exception {
        var options = new ConnectionOptions();
        var state = started(options);
        Sizable frame = new Sizable() { };
        // Kind 1 queues the frame at the App encryption level.
        new ConnectionConsumer(state, 1).accept(frame);
        assertEquals(List.of(frame), state.queued.get(EncryptionLevel.App));
        // Kind 0 treats the value as a failure and unregisters the connection.
        new ConnectionConsumer(state, 0).accept(new Exception());
        assertFalse(options.containsValue(state));

        state = started(options);
        // Kind 0 stores the error code and reason, marks the state closed and unregisters it.
        new ContextBiConsumer(0, state).accept(7, "bye");
        assertEquals(7, (int) state.errorCode);
        assertEquals("bye", state.errorReason);
        assertTrue(state.closed);
        assertFalse(options.containsValue(state));
    }

    /**
     * Refresh streams whose sent count is not their window.
     */
    @Test
    public void contextBiConsumerRefreshesStreamsWithWindow() throws Exception {
        var state = new app.http2.ConnectionState(1, 100, 1000, 1000, 1000);
        var queue = new QueueTransport(1200);
        var connection = new Http2Connection(null, null, queue, state, 1, 10, 10, stream -> chunk -> { });
        connection.addSendCredits(1);
        ((Http2Stream) connection.newStream(stream -> chunk -> { }, TimeUnit.MILLISECONDS).get()).write(new byte[250]);
        // Only the frames produced by the refresh below remain to be checked.
        queue.frames.clear();
        state.queuedTotal.set(1000);
        // Every stream in the map passes through the kind-1 consumer; after the flush, the first
        // frame is a 150-byte DataFrame out of the 250 bytes written.
        state.streams.forEach(new ContextBiConsumer(1, state));
        queue.flush();
        assertEquals(150, ((DataFrame) queue.frames.poll()).length);
    }

    /**
     * Each function and supplier kind gives its value.
     */
    @Test
    public void contextFunctionsAndSuppliers() throws Exception {
        var state = started(new ConnectionOptions());
        new ContextFunction(0, state).apply("h2");
        assertEquals("libp2p", new ContextFunction(0, state).apply("libp2p"));
        // After both calls, state.protocol holds the last protocol applied, libp2p.
        assertEquals("libp2p", state.protocol.get());
        byte[] der = Base64.getDecoder().decode("MIHSMIGFAhQW1olK/nCHc4Sj95NGfLr7XWS8pzAFBgMrZXAwDDEKMAgGA1UEAwwBYTAeFw0yNjEyMTUyMjQ1MDVaFw0yNjEyMTYyMjQ1MDVaMAwxCjAIBgNVBAMMAWEwKjAFBgMrZXADIQBCMZeBV2PDl3Qtg5/bvwrTxaKBeKyOHUA622iWkvyW5zAFBgMrZXADQQAYdV7vir8p+taclyv4X5G0rNwuM+5Neio9kcOA3nuruss4i/DZvD1sXiKVIxeQvK7McLha+WHqZTTaVKxkbH8C");
        var certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        // Kind 1 re-encodes the certificate to exactly the DER bytes it was parsed from.
        assertArrayEquals(der, (byte[]) new ContextFunction(1, new CertificateEncoder()).apply(certificate));
        // Kind 2 strips the stored prefix: "a.bc" without "a.b" leaves "bc".
        assertEquals("bc", new ContextFunction(2, "a.b").apply("a.bc"));

        var list = List.of();
        assertSame(list, ((Result) new ContextSupplier(0, list).get()).list);
        var aes = CipherSuite.TLS_AES_128_GCM_SHA256;
        var failed = (Result) new ContextSupplier(1, new Negotiator(List.of(aes, aes))).get();
        // A failed negotiation gives a Result with code 2 and a message listing the suites the
        // server offers.
        assertEquals(2, failed.code);
        assertEquals("Failed to negotiate a cipher (server only supports " + aes + ", " + aes + ")", failed.message);
        var held = new AtomicReference<Endpoint>();
        var endpoint = new ContextSupplier(2, held);
        // Set after the supplier was built, so kind 2 must read the reference each time get is
        // called.
        held.set(new Endpoint(null));
        assertSame(held.get(), endpoint.get());
    }

    /**
     * Feed listeners, dial new addresses and record peers.
     */
    @Test
    public void dispatchConsumerKinds() throws Exception {
        var got = new ArrayList<>();
        Frame frame = new Frame() { };
        FrameListener listener = (received, count, time) -> got.addAll(List.of(received, count, time));
        // Kind 0 passes the frame, the count from the CountSource and the time to the listener, in
        // that order.
        new DispatchConsumer(frame, (CountSource) () -> 5, NOW, 0).accept(listener);
        assertEquals(3, got.size());
        assertSame(frame, got.get(0));
        assertEquals(5, got.get(1));
        assertEquals(NOW, got.get(2));

        var node = new MemoryNetwork.Node(null, null, null);
        var dialer = new Dialer(new Dialer.Config(new NodeHandler(node)));
        var fresh = address(1);
        var known = address(2);
        PendingTask open = () -> false;
        // Kind 1 dials an address only if it is not in the known set and the pending task returns
        // false; the address 3 call below is skipped because its task returns true.
        new DispatchConsumer(dialer, Set.of(known), open, 1).accept(fresh);
        new DispatchConsumer(dialer, Set.of(known), open, 1).accept(known);
        new DispatchConsumer(dialer, Set.of(), (PendingTask) () -> true, 1).accept(address(3));
        // A kind-2 bi-consumer given a failure adds nothing to the peer store.
        new ContextBiConsumer(2, dialer).accept(null, new IOException());
        assertEquals(Set.of(fresh), node.getPeerStore());

        var executor = Executors.newSingleThreadExecutor();
        var local = peer("127.0.0.1");
        new DispatchConsumer(PeerService.INSTANCE, null, executor, 2).accept(local);
        new DispatchConsumer(PeerService.INSTANCE, null, executor, 2).accept(peer("192.0.2.1"));
        executor.shutdown();
        // Waits for both queued kind-2 tasks, so the event and peer assertions see their results.
        executor.awaitTermination(5, TimeUnit.SECONDS);
        // Both peers log a CONNECTIONS event, but only the loopback peer is kept in
        // PeerService.peers.
        assertEquals(2, EventStore.getInstance(null).events.stream().filter(event -> event.type.equals("CONNECTIONS")).count());
        assertEquals(Set.of(local), PeerService.INSTANCE.peers);
    }

    static PeerAddress address(int port) {
        return new PeerAddress(new InetSocketAddress("127.0.0.1", port));
    }

    static PeerInfo peer(String ip) throws Exception {
        return new PeerInfo(new Endpoint(InetAddress.getByName(ip)));
    }
}

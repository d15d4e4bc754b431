package app.pelnotia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static pelnotia.pb.Pelnotia$Message.ResponseStatus.E_DIAL_REFUSED;
import static pelnotia.pb.Pelnotia$Message.ResponseStatus.OK;

import core.Key;
import core.PeerId;
import core.PeerInfo;

import exchange.Finder;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import memory.MemoryNetwork;

import net.Cancellable;
import net.Connection;
import net.Session;
import net.Stream;

import node.ChannelConnection;

import org.junit.Test;

import pelnotia.pb.Pelnotia$Message;

import transport.Channel;
import transport.Endpoint;
import transport.ErrorType;

import tunnel.Tunnel;

public class PelnotiaTest {
    static final String IDENTIFY = "/ipfs/id/1.0.0";
    static final String PELNOTIA = "/libp2p/pelnotia/1.0.0";
    MemoryNetwork net = new MemoryNetwork();
    MemoryNetwork.Node node = new MemoryNetwork.Node(net, peerId(1), address(2));
    PeerInfo self = new PeerInfo(peerId(1), address(2));

    static PeerId peerId(int number) {
        return new PeerId(new byte[]{0, 36, (byte) number});
    }

    static InetSocketAddress address(int number) {
        return new InetSocketAddress("127.0.0." + number, 4001);
    }

    PeerInfo peer(int number, Pelnotia$Message.ResponseStatus answer, String... protocols) {
        PeerInfo peer = new PeerInfo(peerId(number), address(number));
        net.addPeer(peer, List.of(protocols), answer);
        return peer;
    }

    static String failure(CompletableFuture<?> future) {
        try {
            future.get(2, TimeUnit.SECONDS);
            return null;
        } catch (Exception exception) {
            return exception.getCause().getMessage();
        }
    }

    static Cancellable cancellable(boolean cancelled) {
        return new Cancellable() {
            public boolean isCancelled() {
                return cancelled;
            }

            public int timeout() {
                return 1;
            }
        };
    }

    CompletableFuture<PeerInfo> dial(PeerInfo peer, Set<PeerInfo> addresses) throws Exception {
        return PelnotiaDialer.dialPelnotia(new PelnotiaDialer.DialCandidate(node.dial(peer, null), peer), peerId(1), addresses);
    }

    /**
     * A dial-back yields the observed address or fails with the reason.
     */
    @Test
    public void dialPelnotia() throws Exception {
        PeerInfo peer = peer(3, OK, PELNOTIA);
        Set<PeerInfo> addresses = new HashSet<>();
        assertEquals(self, dial(peer, addresses).get());
        assertEquals(Set.of(peer), addresses);
        byte[] request = net.requests.get(0);
        assertArrayEquals(new byte[]{8, 0, 0x12}, Arrays.copyOf(request, 3));
        assertTrue(new String(request, "ISO-8859-1").endsWith(new String(peer.toBytes(), "ISO-8859-1")));
        assertEquals("dial refused", failure(dial(peer(4, E_DIAL_REFUSED, PELNOTIA), addresses)));
        assertEquals("Token na not supported", failure(dial(peer(5, OK, IDENTIFY), addresses)));
        var noStatus = new CompletableFuture<PeerInfo>();
        new ResponseHandler(noStatus, 0, peerId(1)).accept(Pelnotia$Message.parseFrom(new byte[]{0x1a, 0}), null);
        assertEquals("invalid status", failure(noStatus));
        var terminated = new CompletableFuture<>();
        new PelnotiaStreamHandler(terminated, null).onTerminated();
        assertEquals("stream terminated", failure(terminated));
    }

    /**
     * Count addresses pelnotia peers observed; a done session dials none.
     */
    @Test
    public void dialPeers() {
        var peers = new HashSet<>(List.of(peer(3, OK, IDENTIFY, PELNOTIA), peer(4, OK, IDENTIFY, PELNOTIA),
                peer(5, OK, IDENTIFY, PELNOTIA), peer(6, OK, IDENTIFY), new PeerInfo(peerId(7), address(7))));
        var session = new DialSession();
        PelnotiaDialer.dialPeers(node, new HashSet<>(List.of(self)), session, peers);
        assertEquals(Map.of(self, 3), session);
        assertEquals(3, session.observed.size());
        assertEquals(address(2), session.observed.get(new PeerInfo(peerId(3), address(3))));
        var done = new DialSession();
        done.done.set(true);
        PelnotiaDialer.dialPeers(node, new HashSet<>(List.of(self)), done, peers);
        assertTrue(done.isEmpty());
        assertTrue(done.observed.isEmpty());
        assertEquals(3, net.requests.size());
    }

    /**
     * Search and connect unless cancelled or already connected.
     */
    @Test
    public void dialTasks() {
        PeerInfo first = peer(3, OK, IDENTIFY);
        PeerInfo second = peer(4, OK, IDENTIFY);
        Key key = new Key(new byte[]{9});
        MemoryNetwork.Routing routing = new MemoryNetwork.Routing(net);
        routing.put(key, first, second);
        Finder finder = new Finder(routing, new MemoryNetwork.Connector(node));
        finder.connected.add(peerId(4));
        AtomicBoolean running = new AtomicBoolean(true);
        new DialTask(finder, cancellable(true), key, running, 2).run();
        assertTrue(running.get());
        assertTrue(net.asked.isEmpty());
        new DialTask(finder, cancellable(false), key, running, 2).run();
        assertEquals(Set.of(first), net.asked);
        assertFalse(running.get());
        net.asked.clear();
        new DialTask(finder.connector, cancellable(true), first, finder.connected, 3).run();
        new DialTask(finder.connector, cancellable(false), second, finder.connected, 3).run();
        assertTrue(net.asked.isEmpty());
        new DialTask(finder.connector, cancellable(false), first, finder.connected, 3).run();
        assertEquals(Set.of(first), net.asked);
    }

    /**
     * Each handler kind delivers, records or fails its result.
     */
    @Test
    public void handlers() throws Exception {
        Connection link = node.dial(peer(3, OK, IDENTIFY, PELNOTIA), null);
        Finder finder = new Finder(null, null);
        new ResponseHandler(finder, 1, link).accept(null, null);
        assertTrue(finder.failed.isEmpty());
        new ResponseHandler(finder, 1, link).accept(null, new Exception());
        new ResponseHandler(new Finder.RefreshTask(finder), 2, link).accept(null, new Exception());
        assertEquals(Set.of(peerId(3)), finder.failed);
        var result = new CompletableFuture<>();
        Tunnel tunnel = new Tunnel() { };
        new ResponseHandler(3, tunnel, result).accept("x", null);
        assertSame(tunnel, result.get());
        Session session = new Session() { };
        result = new CompletableFuture<>();
        new ResponseHandler(9, link, result).accept(session, null);
        assertSame(session, result.get());
        assertTrue(link.isConnected());
        result = new CompletableFuture<>();
        new ResponseHandler(9, link, result).accept(null, new Exception("e"));
        assertEquals("e", failure(result));
        assertFalse(link.isConnected());

        List<String> out = new ArrayList<>();
        Stream stream = bytes -> {
            out.add(new String(bytes));
            return null;
        };
        new NegotiationHandler(1, null).accept(stream, null);
        new NegotiationHandler(3, null).accept(stream, null);
        new NegotiationHandler(4, null).accept(stream, null);
        assertEquals("\u0013/multistream/1.0.0\n\u0014/ipfs/bitswap/1.2.0\n", out.get(0));
        assertEquals("\u0013/multistream/1.0.0\n\u000f/ipfs/id/1.0.0\n", out.get(1));
        assertEquals("\u0013/multistream/1.0.0\n\u0020/libp2p/circuit/relay/0.2.0/hop\n", out.get(2));
        result = new CompletableFuture<>();
        new NegotiationHandler(4, result).accept(stream, new Exception("no stream"));
        assertEquals("no stream", failure(result));
        assertEquals(3, out.size());
        Channel channel = new Channel() { };
        result = new CompletableFuture<>();
        new NegotiationHandler(2, result).accept(channel, null);
        assertSame(channel, ((ChannelConnection) result.get()).channel);
        List<Object> end = new ArrayList<>();
        Endpoint endpoint = (type, code, reason, local) -> end.addAll(List.of(type, code, reason, local));
        new NegotiationHandler(7, endpoint).accept(5, "bye");
        assertEquals(4, end.size());
        assertEquals(ErrorType.App, end.get(0));
        assertEquals(5, end.get(1));
        assertEquals("bye", end.get(2));
        assertEquals(false, end.get(3));
    }
}

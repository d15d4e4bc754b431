package app.pelnotia;

import static java.util.List.of;
import static org.junit.Assert.*;
import static pelnotia.pb.Pelnotia$Message.ResponseStatus.*;

import com.google.protobuf.InvalidProtocolBufferException;
import core.*;
import exchange.Finder;
import identify.IdentifyService;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicBoolean;
import memory.MemoryNetwork;
import net.*;
import net.Stream;
import node.ChannelConnection;
import org.junit.Test;
import pelnotia.pb.Pelnotia$Message;
import transport.Channel;

public class PelnotiaTest {
    static final String ID = "/ipfs/id/1.0.0", PN = "/libp2p/pelnotia/1.0.0";
    MemoryNetwork net = new MemoryNetwork();
    MemoryNetwork.Node s = new MemoryNetwork.Node(net, id(1), addr(2));
    PeerInfo self = new PeerInfo(id(1), addr(2));

    static PeerId id(int i) { return new PeerId(new byte[]{0, 36, (byte) i}); }
    static InetSocketAddress addr(int i) { return new InetSocketAddress("127.0.0." + i, 4001); }
    PeerInfo peer(int i, Pelnotia$Message.ResponseStatus a, String... protocols) {
        PeerInfo p = new PeerInfo(id(i), addr(i));
        net.addPeer(p, List.of(protocols), a);
        return p;
    }
    static String err(Future<?> f) {
        try { f.get(2, TimeUnit.SECONDS); return null; } catch (Exception e) { return e.getCause().getMessage(); }
    }
    static Cancellable c(boolean cancelled) {
        return new Cancellable() {
            public boolean isCancelled() { return cancelled; }
            public int timeout() { return 1; }
        };
    }
    CompletableFuture<PeerInfo> dial(PeerInfo p, Set<PeerInfo> addrs) throws Exception {
        return PelnotiaDialer.dialPelnotia(new PelnotiaDialer.DialCandidate(s.dial(p, null), p), id(1), addrs);
    }

    @Test
    public void dialPelnotia() throws Exception {
        PeerInfo p = peer(3, OK, PN);
        Set<PeerInfo> addrs = new HashSet<>();
        assertEquals(self, dial(p, addrs).get());
        assertEquals(Set.of(p), addrs);
        byte[] r = net.requests.get(0);
        assertArrayEquals(new byte[]{8, 0, 0x12}, Arrays.copyOf(r, 3));
        assertTrue(new String(r, "ISO-8859-1").endsWith(new String(p.toBytes(), "ISO-8859-1")));
        assertEquals("dial refused", err(dial(peer(4, E_DIAL_REFUSED, PN), addrs)));
        assertEquals("Token na not supported", err(dial(peer(5, OK, ID), addrs)));
        CompletableFuture<PeerInfo> f = new CompletableFuture<>();
        new ResponseHandler(f, 0, id(1)).accept(Pelnotia$Message.parseFrom(new byte[]{0x1a, 0}), null);
        assertEquals("invalid status", err(f));
        CompletableFuture<Object> g = new CompletableFuture<>();
        new PelnotiaStreamHandler(g, null).onTerminated();
        assertEquals("stream terminated", err(g));
    }

    @Test
    public void dialPeers() {
        HashSet<PeerInfo> peers = new HashSet<>(of(peer(3, OK, ID, PN), peer(4, OK, ID, PN),
                peer(5, OK, ID, PN), peer(6, OK, ID), new PeerInfo(id(7), addr(7))));
        DialSession d = new DialSession();
        PelnotiaDialer.dialPeers(s, new HashSet<>(of(self)), d, peers);
        assertEquals(Map.of(self, 3), d);
        assertEquals(3, d.observed.size());
        assertEquals(addr(2), d.observed.get(new PeerInfo(id(3), addr(3))));
        DialSession done = new DialSession();
        done.done.set(true);
        PelnotiaDialer.dialPeers(s, new HashSet<>(of(self)), done, peers);
        assertTrue(done.isEmpty() && done.observed.isEmpty());
        assertEquals(3, net.requests.size());
    }

    @Test
    public void dialTasks() {
        PeerInfo p1 = peer(3, OK, ID), p2 = peer(4, OK, ID);
        Key key = new Key(new byte[]{9});
        MemoryNetwork.Routing routing = new MemoryNetwork.Routing(net);
        routing.put(key, p1, p2);
        Finder finder = new Finder(routing, new MemoryNetwork.Connector(s));
        finder.connected.add(id(4));
        AtomicBoolean running = new AtomicBoolean(true);
        new DialTask(finder, c(true), key, running, 2).run();
        assertTrue(running.get() && net.asked.isEmpty());
        new DialTask(finder, c(false), key, running, 2).run();
        assertEquals(Set.of(p1), net.asked);
        assertFalse(running.get());
        net.asked.clear();
        new DialTask(finder.connector, c(true), p1, finder.connected, 3).run();
        new DialTask(finder.connector, c(false), p2, finder.connected, 3).run();
        assertTrue(net.asked.isEmpty());
        new DialTask(finder.connector, c(false), p1, finder.connected, 3).run();
        assertEquals(Set.of(p1), net.asked);
    }

    @Test
    public void handlers() throws Exception {
        Connection link = s.dial(peer(3, OK, ID, PN), null);
        Finder finder = new Finder(null, null);
        new ResponseHandler(finder, 1, link).accept(null, null);
        assertTrue(finder.failed.isEmpty());
        new ResponseHandler(finder, 1, link).accept(null, new Exception());
        new ResponseHandler(new Finder.RefreshTask(finder), 2, link).accept(null, new Exception());
        assertEquals(Set.of(id(3)), finder.failed);
        CompletableFuture<Object> f = new CompletableFuture<>();
        tunnel.Tunnel t = new tunnel.Tunnel() { };
        new ResponseHandler(3, t, f).accept("x", null);
        assertSame(t, f.get());
        Session session = new Session() { };
        new ResponseHandler(9, link, f = new CompletableFuture<>()).accept(session, null);
        assertSame(session, f.get());
        assertTrue(link.isConnected());
        new ResponseHandler(9, link, f = new CompletableFuture<>()).accept(null, new Exception("e"));
        assertEquals("e", err(f));
        assertFalse(link.isConnected());

        List<String> out = new ArrayList<>();
        Stream st = b -> { out.add(new String(b)); return null; };
        new NegotiationHandler(1, null).accept(st, null);
        new NegotiationHandler(3, null).accept(st, null);
        new NegotiationHandler(4, null).accept(st, null);
        assertEquals(of("\023/multistream/1.0.0\n\024/ipfs/bitswap/1.2.0\n",
                "\023/multistream/1.0.0\n\017/ipfs/id/1.0.0\n",
                "\023/multistream/1.0.0\n\040/libp2p/circuit/relay/0.2.0/hop\n"), out);
        new NegotiationHandler(4, f = new CompletableFuture<>()).accept(st, new Exception("no stream"));
        assertEquals("no stream", err(f));
        assertEquals(3, out.size());
        Channel ch = new Channel() { };
        new NegotiationHandler(2, f = new CompletableFuture<>()).accept(ch, null);
        assertSame(ch, ((ChannelConnection) f.get()).channel);
        List<Object> end = new ArrayList<>();
        new NegotiationHandler(7, (transport.Endpoint) (a, b, c, d) -> end.addAll(of(a, b, c, d))).accept(5, "bye");
        assertEquals(of(transport.ErrorType.App, 5, "bye", false), end);
    }

    @Test
    public void identifyAndWire() throws Exception {
        IdentifyResult r = IdentifyService.request(id(1), s.dial(peer(3, OK, ID, PN), null)).get();
        assertEquals(new PeerInfo(id(3), addr(3)), r.peer);
        assertEquals(of(ID, PN), r.protocols);
        assertEquals("Token na not supported", err(IdentifyService.request(id(1), s.dial(peer(4, OK, PN), null))));

        assertFalse(Pelnotia$Message.parseFrom(new byte[]{0x1a, 3, 8, (byte) 0xe7, 7}).getDialResponse().hasStatus());
        for (byte[] bad : new byte[][]{{0x1a, 5, 8}, {0x0b}}) {
            assertThrows(InvalidProtocolBufferException.class, () -> Pelnotia$Message.parseFrom(bad));
        }
        for (String a : of("127.0.0.9", "::1")) {
            PeerInfo p = new PeerInfo(id(1), new InetSocketAddress(a, 65000));
            assertEquals(p, PeerInfo.fromAddress(id(1), p.toBytes()));
        }
        byte[] tcp = new PeerInfo(id(1), addr(2)).toBytes();
        tcp[5] = 6;
        assertThrows(IllegalArgumentException.class, () -> PeerInfo.fromAddress(id(1), tcp));
    }
}

// Stand-in for the node's network and remote peers: in-memory peers answering multistream, identify and dial-back.
package memory;

import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import codec.VarintCodec;
import core.Key;
import core.PeerId;
import core.PeerInfo;
import net.Cancellable;
import net.ConnectOptions;
import net.Connection;
import net.Message;
import net.Reply;
import net.Stream;
import net.StreamHandler;
import peer.PeerAddress;
import peer.PeerKey;
import pelnotia.pb.Pelnotia$Message;

public final class MemoryNetwork {
    static final String MULTISTREAM = "/multistream/1.0.0";
    static final String IDENTIFY = "/ipfs/id/1.0.0";
    static final String PELNOTIA = "/libp2p/pelnotia/1.0.0";

    final Map<PeerId, Peer> peers = new ConcurrentHashMap<>();
    /**
     * Peers a Connector was asked to connect to.
     */
    public final Set<PeerInfo> asked = ConcurrentHashMap.newKeySet();
    /**
     * Dial-back requests received, as sent.
     */
    public final List<byte[]> requests = new CopyOnWriteArrayList<>();

    record Peer(PeerInfo info, List<String> protocols, Pelnotia$Message.ResponseStatus answer) {
    }

    /**
     * A peer listing protocols; a dial-back request gets answer.
     */
    public void addPeer(PeerInfo info, List<String> protocols, Pelnotia$Message.ResponseStatus answer) {
        peers.put(info.peerId, new Peer(info, protocols, answer));
    }

    public static final class Node extends node.Node {
        public final MemoryNetwork network;
        public final InetSocketAddress address;

        public Node(MemoryNetwork network, PeerId self, InetSocketAddress address) {
            super(self);
            this.network = network;
            this.address = address;
        }

        @Override
        public Connection dial(PeerInfo peer, ConnectOptions options) throws ConnectException {
            Peer remote = network.peers.get(peer.peerId);
            if (remote == null) {
                throw new ConnectException("unknown peer");
            }
            return new Link(this, remote);
        }
    }

    public static final class Link implements Connection {
        final Node node;
        final Peer peer;
        volatile boolean connected = true;

        Link(Node node, Peer peer) {
            this.node = node;
            this.peer = peer;
        }

        @Override
        public int getId() {
            return hashCode();
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public InetSocketAddress getRemoteAddress() {
            return peer.info.address;
        }

        @Override
        public InetSocketAddress getLocalAddress() {
            return node.address;
        }

        @Override
        public void close() {
            connected = false;
        }

        @Override
        public CompletableFuture<Reply> send(Message message) {
            return CompletableFuture.failedFuture(new UnsupportedOperationException("no request protocol"));
        }

        @Override
        public PeerAddress getRemotePeer() {
            return PeerAddress.of(getRemotePeerKey(), getRemoteAddress());
        }

        @Override
        public PeerKey getRemotePeerKey() {
            return new PeerKey(peer.info.peerId.bytes);
        }

        @Override
        public CompletableFuture<Stream> createStream(StreamHandler handler) {
            // The stream opens at once and never fails; replies come synchronously from inside
            // write.
            return CompletableFuture.completedFuture(new Pipe(this, handler));
        }

        @Override
        public PeerId remote() {
            return peer.info.peerId;
        }
    }

    /**
     * The remote end of one stream: answers each written message at once.
     */
    static final class Pipe implements Stream {
        final Link link;
        final StreamHandler handler;
        String protocol;

        Pipe(Link link, StreamHandler handler) {
            this.link = link;
            this.handler = handler;
        }

        @Override
        public CompletableFuture<Stream> write(byte[] data) {
            try {
                for (ByteBuffer message : VarintCodec.splitMessages(ByteBuffer.wrap(data))) {
                    receive(message.array());
                }
            } catch (Exception e) {
                handler.onError(this, e);
            }
            return CompletableFuture.completedFuture(this);
        }

        void receive(byte[] message) throws Exception {
            // After the pelnotia token, each message is a dial-back request that is recorded and
            // parsed but never dialed: the reply carries the preset status, with 'dial refused'
            // unless OK, and this node's own PeerInfo.
            if (protocol != null) {
                link.node.network.requests.add(message);
                Pelnotia$Message.parseFrom(message);
                Pelnotia$Message.ResponseStatus status = link.peer.answer;
                ByteArrayOutputStream response = new ByteArrayOutputStream();
                varint(response, 8);
                varint(response, status.number);
                if (status != Pelnotia$Message.ResponseStatus.OK) {
                    field(response, 0x12, "dial refused".getBytes(StandardCharsets.UTF_8));
                }
                field(response, 0x1a, new PeerInfo(link.node.self(), link.node.address).toBytes());
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                varint(reply, 8);
                varint(reply, 1);
                field(reply, 0x1a, response.toByteArray());
                deliver(reply.toByteArray());
                return;
            }
            String token = new String(message, StandardCharsets.UTF_8).trim();
            // Unlisted protocols get 'na' as from a multistream peer, but tokens reach the handler
            // directly, not as length-prefixed bytes.
            if (!token.equals(MULTISTREAM) && !link.peer.protocols.contains(token)) {
                handler.onToken(this, "na");
                return;
            }
            if (token.equals(PELNOTIA)) {
                protocol = token;
            }
            handler.onToken(this, token);
            if (token.equals(IDENTIFY)) {
                ByteArrayOutputStream identify = new ByteArrayOutputStream();
                for (String listed : link.peer.protocols) {
                    field(identify, 0x1a, listed.getBytes(StandardCharsets.UTF_8));
                }
                field(identify, 0x22, new PeerInfo(link.node.self(), link.node.address).toBytes());
                deliver(identify.toByteArray());
            }
        }

        /**
         * Each reply ends the stream with onData then onTerminated, so one stream carries one
         * answer.
         */
        void deliver(byte[] message) throws Exception {
            handler.onData(this, ByteBuffer.wrap(message));
            handler.onTerminated();
        }

        static void field(ByteArrayOutputStream out, int tag, byte[] value) {
            varint(out, tag);
            varint(out, value.length);
            out.writeBytes(value);
        }

        static void varint(ByteArrayOutputStream out, int value) {
            ByteBuffer buffer = ByteBuffer.allocate(5);
            VarintCodec.write(value, buffer);
            out.write(buffer.array(), 0, buffer.position());
        }
    }

    /**
     * Holds providers per key; a search feeds them, then waits like a lookup.
     */
    public static final class Routing implements exchange.Routing {
        final MemoryNetwork network;
        final Map<ByteBuffer, List<PeerInfo>> providers = new ConcurrentHashMap<>();

        public Routing(MemoryNetwork network) {
            this.network = network;
        }

        public void put(Key key, PeerInfo... peers) {
            providers.put(ByteBuffer.wrap(key.bytes), List.of(peers));
        }

        @Override
        public void findProviders(Cancellable cancellable, Consumer<PeerInfo> consumer, Key key) throws InterruptedException {
            List<PeerInfo> found = providers.getOrDefault(ByteBuffer.wrap(key.bytes), List.of());
            for (PeerInfo peer : found) {
                if (cancellable.isCancelled()) {
                    break;
                }
                consumer.accept(peer);
            }
            long end = System.currentTimeMillis() + cancellable.timeout() * 1000L;
            while (!network.asked.containsAll(found) && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
        }
    }

    public static final class Connector implements node.Connector {
        final Node node;

        public Connector(Node node) {
            this.node = node;
        }

        @Override
        public CompletableFuture<?> connect(PeerInfo peer) {
            node.network.asked.add(peer);
            try {
                return CompletableFuture.completedFuture(node.dial(peer, new ConnectOptions(15, false)));
            } catch (Exception e) {
                return CompletableFuture.failedFuture(e);
            }
        }
    }
}

package app.pelnotia;

import pelnotia.pb.Pelnotia$Message;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;

import core.PeerId;
import core.PeerInfo;

import net.Connection;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import node.Node;

public final class PelnotiaDialer {

    public static final class DialCandidate {
        public final Connection connection;
        public final PeerInfo peer;

        public DialCandidate(Connection connection, PeerInfo peerInfo) {
            this.connection = connection;
            this.peer = peerInfo;
        }
    }

    /**
     * Sends one pelnotia dial request on the candidate's connection. It completes with the address
     * the peer reports for peerId. addresses are the ones the peer is asked to dial.
     */
    public static CompletableFuture<PeerInfo> dialPelnotia(DialCandidate dialCandidate, PeerId peerId, Set<PeerInfo> addresses) {
        CompletableFuture<PeerInfo> completableFuture = new CompletableFuture<>();
        CompletableFuture responseFuture = new CompletableFuture();
        GeneratedMessageLite.Builder peerBuilder = Pelnotia$Message.PeerInfo.newBuilder();
        ByteString idBytes = ByteString.copyFrom(peerId.bytes);
        // copyOnWrite comes before each change to a builder's instance, so an already built
        // message is not altered.
        peerBuilder.copyOnWrite();
        Pelnotia$Message.PeerInfo.applyId((Pelnotia$Message.PeerInfo) peerBuilder.instance, idBytes);
        // Without given addresses, the candidate's own peer info is sent
        if (addresses.isEmpty()) {
            // This adds to the caller's set, so later uses of that set also include this peer.
            addresses.add(dialCandidate.peer);
        }
        Iterator<PeerInfo> it = addresses.iterator();
        while (it.hasNext()) {
            ByteString addrBytes = ByteString.copyFrom(it.next().toBytes());
            peerBuilder.copyOnWrite();
            Pelnotia$Message.PeerInfo.appendAddr((Pelnotia$Message.PeerInfo) peerBuilder.instance, addrBytes);
        }
        GeneratedMessageLite.Builder dialBuilder = Pelnotia$Message.Dial.newBuilder();
        Pelnotia$Message.PeerInfo peerInfo = (Pelnotia$Message.PeerInfo) peerBuilder.build();
        dialBuilder.copyOnWrite();
        Pelnotia$Message.Dial.applyPeer((Pelnotia$Message.Dial) dialBuilder.instance, peerInfo);
        Pelnotia$Message.Dial dial = (Pelnotia$Message.Dial) dialBuilder.build();
        GeneratedMessageLite.Builder messageBuilder = Pelnotia$Message.newBuilder();
        messageBuilder.copyOnWrite();
        Pelnotia$Message.applyDialType((Pelnotia$Message) messageBuilder.instance);
        messageBuilder.copyOnWrite();
        Pelnotia$Message.applyDial((Pelnotia$Message) messageBuilder.instance, dial);
        Pelnotia$Message pelnotiaMessage = (Pelnotia$Message) messageBuilder.build();
        // NegotiationHandler kind 0 writes the protocol proposal once the stream opens. The
        // handler then sends the request after the pelnotia token.
        dialCandidate.connection.createStream(new PelnotiaStreamHandler(responseFuture, pelnotiaMessage)).whenComplete(new NegotiationHandler(0, responseFuture));
        // ResponseHandler kind 0 turns the parsed reply into a PeerInfo or an error.
        responseFuture.whenComplete(new ResponseHandler(completableFuture, 0, peerId));
        return completableFuture;
    }

    /**
     * Two phases, each bounded by a 10 second wait. The first identifies peers to find pelnotia
     * candidates, and the second asks each candidate to dial back. Results land in dialSession.
     */
    public static void dialPeers(Node node, HashSet addresses, DialSession dialSession, HashSet peers) {
        ExecutorService pelnotiaPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        ExecutorService identifyPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        // A concurrent set, because identify tasks add candidates from several threads.
        ConcurrentHashMap.KeySetView candidates = ConcurrentHashMap.newKeySet();
        // First find the peers that support pelnotia, then ask them to dial back
        Iterator peerIterator = peers.iterator();
        while (peerIterator.hasNext()) {
            identifyPool.execute(new DialTask(dialSession, node, (PeerInfo) peerIterator.next(), candidates));
        }
        identifyPool.shutdown();
        try {
            // Identify tasks still running after 10 seconds are interrupted. Candidates found so
            // far are still used.
            if (!identifyPool.awaitTermination(10, TimeUnit.SECONDS)) {
                identifyPool.shutdownNow();
            }
        } catch (Throwable ignored) {
        }
        // If the session finished during identify, no dial-back is requested.
        if (!dialSession.done.get()) {
            Iterator candidateIterator = candidates.iterator();
            while (candidateIterator.hasNext()) {
                pelnotiaPool.execute(new DialTask(dialSession, (DialCandidate) candidateIterator.next(), node, addresses, 0));
            }
        }
        pelnotiaPool.shutdown();
        try {
            if (!pelnotiaPool.awaitTermination(10, TimeUnit.SECONDS)) {
                pelnotiaPool.shutdownNow();
                return;
            }
            return;
        } catch (Throwable ignored) {
            return;
        }
    }
}

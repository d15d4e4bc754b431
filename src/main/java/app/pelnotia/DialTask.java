/*
 * A Runnable that carries four untyped slots and a kind, and run casts the slots to the types that
 * kind needs. Kind 1 connects to a peer and runs identify, and a peer that lists pelnotia becomes
 * a DialCandidate in a set the tasks share. Kind 0 asks one of those candidates to dial back and
 * tallies the address it reports in the DialSession. Kind 2 runs a provider search, and the
 * remaining kinds connect to a peer unless it is already connected. Each branch first checks its
 * done or cancelled flag, and a failure or timeout inside the try ends the task quietly.
 */
package app.pelnotia;

import core.Key;
import core.PeerId;
import core.PeerInfo;

import exchange.Finder;

import identify.IdentifyService;

import net.AbstractHost;
import net.Cancellable;
import net.ConnectOptions;
import net.Connection;
import net.Host;
import net.IdentifyResult;

import java.io.Serializable;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import node.Connector;
import node.Node;

import transport.TaskConsumer;

public final class DialTask implements Runnable {
    // 0: pelnotia dial-back, 1: connect and identify, 2: provider search, other: connect to a peer
    public final int kind;
    /**
     * owner, first, second and third are typed only by the casts in run, so a kind paired with the
     * wrong objects fails with ClassCastException there.
     */
    public final Object owner;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * third is cast per kind in run. For kind 0, PelnotiaDialer passes the HashSet of addresses to
     * be dialed back.
     */
    public DialTask(Object owner, Object first, Object second, Serializable third, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * peerInfo goes into first and node into second, the reverse of the parameter order, because
     * case 1 reads them that way; node must also be an AbstractHost for that cast.
     */
    public DialTask(DialSession dialSession, Node node, PeerInfo peerInfo, ConcurrentHashMap.KeySetView keySetView) {
        this.kind = 1;
        this.owner = dialSession;
        this.second = node;
        this.first = peerInfo;
        this.third = keySetView;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                DialSession dialSession = (DialSession) owner;
                PelnotiaDialer.DialCandidate dialCandidate = (PelnotiaDialer.DialCandidate) first;
                Host host = (AbstractHost) second;
                Set<PeerInfo> addresses = (Set<PeerInfo>) third;
                try {
                    // Once the session is marked done, no more dial-back requests are sent.
                    if (!dialSession.done.get()) {
                        // The wait is capped at 5 seconds, and a TimeoutException lands in the
                        // catch, so a slow candidate adds nothing to the tally.
                        PeerInfo observed = PelnotiaDialer.dialPelnotia(dialCandidate, host.self(), addresses).get(5, TimeUnit.SECONDS);
                        // Integer::sum combines counts, so each report adds 1: if two candidates
                        // report the same address, its count becomes 2.
                        dialSession.merge(observed, 1, Integer::sum);
                        return;
                    }
                    return;
                } catch (Throwable ignored) {
                    return;
                }
            case 1:
                DialSession session = (DialSession) owner;
                Host localHost = (AbstractHost) second;
                PeerInfo peerInfo = (PeerInfo) first;
                Set candidates = (Set) third;
                try {
                    if (!session.done.get()) {
                        Connection connection = localHost.dial(peerInfo, new ConnectOptions(15, false));
                        // Identify must answer within 5 seconds; a timeout is swallowed below and
                        // the peer is simply not a candidate.
                        IdentifyResult identifyResult = IdentifyService.request(localHost.self(), connection).get(5, TimeUnit.SECONDS);
                        // Only peers that list the pelnotia protocol become dial-back candidates.
                        if (identifyResult.protocols.contains("/libp2p/pelnotia/1.0.0")) {
                            PeerInfo remote = identifyResult.peer;
                            // Records this connection's local address against the identified peer.
                            session.addObserved(remote, connection.getLocalAddress());
                            // candidates is one key set shared by every kind 1 task of a dialPeers
                            // call, and that call reads it only after the identify pool stops.
                            candidates.add(new PelnotiaDialer.DialCandidate(connection, remote));
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable throwable) {
                    throwable.getMessage();
                    return;
                }
            case 2:
                Finder finder = (Finder) owner;
                Cancellable cancellable = (Cancellable) first;
                Key key = (Key) second;
                AtomicBoolean running = (AtomicBoolean) third;
                System.currentTimeMillis();
                try {
                    // Each search gets its own pool, sized to the processor count and handed to
                    // TaskConsumer.
                    ExecutorService service = Executors.newScheduledThreadPool(Runtime.getRuntime().availableProcessors());
                    try {
                        finder.routing.findProviders(cancellable, new TaskConsumer(finder, service, cancellable, 1), key);
                        service.shutdown();
                    } finally {
                        // shutdownNow runs on every path, including after shutdown, so tasks still
                        // queued or running when findProviders returns or throws are dropped or
                        // interrupted.
                        service.shutdownNow();
                    }
                } catch (Throwable ignored) {
                }
                Objects.toString(key);
                System.currentTimeMillis();
                // running is cleared only when the search was not cancelled; if it was, the flag
                // keeps its value.
                if (!cancellable.isCancelled()) {
                    running.set(false);
                    return;
                }
                return;
            default:
                Connector connector = (Connector) owner;
                Cancellable cancellation = (Cancellable) first;
                PeerInfo target = (PeerInfo) second;
                Set connected = (Set) third;
                try {
                    if (!cancellation.isCancelled()) {
                        PeerId peerId = target.peerId;
                        // A peer whose id is already in connected is skipped, so no second
                        // connection is opened to it.
                        if (!connected.contains(peerId)) {
                            // The wait is bounded by the cancellation's own timeout in seconds.
                            connector.connect(target).get(cancellation.timeout(), TimeUnit.SECONDS);
                            return;
                        }
                        return;
                    }
                    return;
                } catch (Throwable throwable) {
                    throwable.getMessage();
                    return;
                }
        }
    }
}

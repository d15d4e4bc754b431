/*
 * Itself a concurrent map from reporting peer to count, plus a second map of observed addresses.
 * addObserved overwrites any earlier address for the same peer, so only the latest is kept, and
 * done starts false.
 */
package app.pelnotia;

import java.net.InetSocketAddress;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import core.PeerInfo;

/**
 * One dial-back round: how many peers reported each address, and the local address each
 * identified peer observed.
 */
public final class DialSession extends ConcurrentHashMap<PeerInfo, Integer> {
    public final AtomicBoolean done = new AtomicBoolean();
    public final ConcurrentHashMap<PeerInfo, InetSocketAddress> observed = new ConcurrentHashMap<>();

    public void addObserved(PeerInfo peer, InetSocketAddress address) {
        observed.put(peer, address);
    }
}

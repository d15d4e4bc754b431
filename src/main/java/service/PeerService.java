/*
 * A single enum constant owns one concurrent set, so several threads may add peers at once.
 */
package service;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import peers.PeerInfo;

public enum PeerService {
    INSTANCE;

    /**
     * The peers dispatched to this service.
     */
    public final Set<PeerInfo> peers = ConcurrentHashMap.newKeySet();
}

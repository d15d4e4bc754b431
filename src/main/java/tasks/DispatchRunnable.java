/*
 * Runs one dispatch step against a PeerService; every kind other than 8 does nothing. Running it
 * again adds nothing new, because the set already holds that PeerInfo reference.
 */
package tasks;

import peers.PeerInfo;

import service.PeerService;

/**
 * Kind 8 adds the peer to the service it was given.
 */
public final class DispatchRunnable implements Runnable {
    public final PeerService service;
    public final int kind;
    public final PeerInfo peer;

    public DispatchRunnable(PeerService service, int kind, PeerInfo peer) {
        this.service = service;
        this.kind = kind;
        this.peer = peer;
    }

    @Override
    public void run() {
        if (kind == 8) {
            service.peers.add(peer);
        }
    }
}

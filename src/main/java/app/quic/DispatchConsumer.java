/*
 * A Consumer whose three stored values mean different things for each kind. Kind 0 passes a frame,
 * with its source count and time, to the FrameListener it receives. Kind 1 dials a peer address
 * unless it is excluded or the pending task was cancelled; the result goes to a dialer
 * ContextBiConsumer, which adds successful peers to the peer store. Any other kind records a
 * connection event and may schedule follow-up work for a peer.
 */
package app.quic;

import addressing.PeerAddress;

import android.content.Context;

import core.FrameListener;

import frames.Frame;

import java.time.Instant;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import packets.CountSource;

import peers.PeerInfo;
import peers.PendingTask;

import service.PeerService;

import storage.Event;
import storage.EventStore;

import tasks.DispatchRunnable;

import tls.Dialer;

public final class DispatchConsumer implements Consumer {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchConsumer(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void accept(Object o) {
        int i = this.kind;
        Object thirdArg = this.third;
        Object secondArg = this.second;
        Object firstArg = this.first;
        switch (i) {
            case 0:
                Frame frame = (Frame) firstArg;
                CountSource source = (CountSource) secondArg;
                Instant instant = (Instant) thirdArg;
                ((FrameListener) o).onFrame(frame, source.count(), instant);


                return;
            case 1:
                Dialer dialer = (Dialer) firstArg;
                Set set = (Set) secondArg;
                PendingTask future = (PendingTask) thirdArg;
                PeerAddress address = (PeerAddress) o;
                dialer.getClass();
                // The set is only checked here, never added to, so excluding an address is the
                // caller's job; cancelling the task stops any dials that have not started yet.
                if (!set.contains(address) && !future.isCancelled()) {

                    dialer.dial(address).
                            whenComplete(new ContextBiConsumer(2, dialer));
                }
                return;
            default:
                PeerService service = (PeerService) firstArg;
                Context context = (Context) secondArg;
                // The cast needs an ExecutorService, even though only execute is used.
                Executor executorService = (ExecutorService) thirdArg;
                PeerInfo peerInfo = (PeerInfo) o;

                service.getClass();
                try {
                    EventStore store = EventStore.getInstance(context);
                    store.getClass();
                    // A CONNECTIONS event with an empty value is stored for every peer handed in,
                    // whether or not it is local.
                    store.add(new Event("CONNECTIONS", ""));

                    // Only peers whose endpoint address counts as local get a DispatchRunnable of
                    // kind 8 queued on the executor.
                    if (PeerAddress.isLocal(peerInfo.getEndpoint().getAddress())) {
                        DispatchRunnable runnable = new DispatchRunnable(service, 8, peerInfo);
                        executorService.execute(runnable);
                    }
                } catch (Throwable throwable) {
                    // ignore
                }

        }
    }
}

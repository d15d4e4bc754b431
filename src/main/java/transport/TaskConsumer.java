/*
 * Turns each PeerInfo that a Finder reports into a DialTask on the executor. Each task is built
 * from the finder's connector and connected fields, the shared Cancellable and the peer. The
 * cancel check runs once per peer, at submit time, so peers that arrive after cancellation are
 * dropped. Tasks submitted earlier keep the same Cancellable.
 */
package transport;

import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import app.pelnotia.DialTask;
import core.PeerInfo;
import exchange.Finder;
import net.Cancellable;

/**
 * Kind 1: each provider found becomes a connect task on the service, unless cancelled.
 */
public final class TaskConsumer implements Consumer<PeerInfo> {
    public final Finder finder;
    public final ExecutorService service;
    public final Cancellable cancellable;
    public final int kind;

    public TaskConsumer(Finder finder, ExecutorService service, Cancellable cancellable, int kind) {
        this.finder = finder;
        this.service = service;
        this.cancellable = cancellable;
        this.kind = kind;
    }

    @Override
    public void accept(PeerInfo peer) {
        if (!cancellable.isCancelled()) {
            service.execute(new DialTask(finder.connector, cancellable, peer, finder.connected, 3));
        }
    }
}

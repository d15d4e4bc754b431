/*
 * findProviders blocks until the search ends and may throw InterruptedException, and consumer may
 * be called many times before it returns.
 */
package exchange;

import java.util.function.Consumer;

import core.Key;
import core.PeerInfo;
import net.Cancellable;

public interface Routing {

    /**
     * Feeds the providers found for key to consumer; returns when the search ends.
     */
    void findProviders(Cancellable cancellable, Consumer<PeerInfo> consumer, Key key) throws InterruptedException;
}

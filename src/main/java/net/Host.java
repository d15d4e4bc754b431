/*
 * dial opens a Connection to one peer and may throw any Exception.
 */
package net;

import core.PeerId;
import core.PeerInfo;

public interface Host {

    PeerId self();

    Connection dial(PeerInfo peer, ConnectOptions options) throws Exception;
}

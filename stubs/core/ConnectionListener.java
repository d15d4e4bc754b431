// Stand-in for the QUIC engine's listener of new server connections.
package core;

import app.quic.ConnectionState;

import java.util.function.Consumer;

public interface ConnectionListener extends Consumer<ConnectionState> {
}

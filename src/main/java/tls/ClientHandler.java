/*
 * A ConnectionHandler subtype that declares no methods of its own.
 */
package tls;

import host.ConnectionHandler;

public interface ClientHandler extends ConnectionHandler {
}

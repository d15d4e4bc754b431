/*
 * Keeps the transport Channel it wraps, fixed at construction.
 */
package node;

import transport.Channel;

public final class ChannelConnection {
    public final Channel channel;

    public ChannelConnection(Channel channel) {
        this.channel = channel;
    }
}

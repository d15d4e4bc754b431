/*
 * Holds one InetAddress, set once at construction and returned unchanged by getAddress.
 */
package addressing;

import java.net.InetAddress;

public final class Endpoint {
    private final InetAddress address;

    public Endpoint(InetAddress address) {
        this.address = address;
    }

    public InetAddress getAddress() {
        return address;
    }
}

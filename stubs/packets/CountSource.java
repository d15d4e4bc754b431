// Stand-in for the QUIC engine's packet counter.
package packets;

public interface CountSource {
    int count();
}

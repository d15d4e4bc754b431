// Stand-in for the QUIC engine's received frame (a marker here).
package frames;

public interface Frame {
}

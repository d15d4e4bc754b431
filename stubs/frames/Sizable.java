// Stand-in for the QUIC engine's frame type (a marker here).
package frames;

public interface Sizable {
}

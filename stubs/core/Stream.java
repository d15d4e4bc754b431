// Stand-in for the QUIC engine's stream type (a marker here).
package core;

public interface Stream {
}

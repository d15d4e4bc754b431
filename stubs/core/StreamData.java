// Stand-in for the QUIC engine's stream data type (a marker here).
package core;

public interface StreamData {
}

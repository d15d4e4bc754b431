/*
 * The four stages MuxFlag.from maps, with OPEN giving NewStream.
 */
package muxing;

public enum StreamState {
    OPEN, DATA, CLOSE, RESET
}

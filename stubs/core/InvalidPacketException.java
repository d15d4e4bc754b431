// Replacement of the QUIC engine's invalid packet error (kwik's is mapped to it).
package core;

public class InvalidPacketException extends Exception {

    public InvalidPacketException() {
    }

    public InvalidPacketException(String message) {
        super(message);
    }
}

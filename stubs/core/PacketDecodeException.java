// Replacement of the QUIC engine's packet decryption error (kwik's is mapped to it).
package core;

public class PacketDecodeException extends Exception {

    public PacketDecodeException(String message) {
        super(message);
    }
}

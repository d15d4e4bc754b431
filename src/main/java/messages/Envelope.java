/*
 * Anything that can be rendered to bytes through getBytes.
 */
package messages;

public interface Envelope {
    byte[] getBytes();
}

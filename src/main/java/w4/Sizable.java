package w4;

/**
 * A frame the transport sends.
 */
public interface Sizable {
}

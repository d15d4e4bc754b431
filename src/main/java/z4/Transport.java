/*
 * A marker interface with no methods, extended by FrameTransport.
 */
package z4;

public interface Transport {
}

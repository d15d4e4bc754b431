/*
 * An empty marker type for the units that a stream's sink consumes.
 */
package r4;

public interface Chunk {
}

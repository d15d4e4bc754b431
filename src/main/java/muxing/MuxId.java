/*
 * An immutable pair of stream id and initiator flag; equals is not overridden, so two equal pairs
 * still differ as keys.
 */
package muxing;

public final class MuxId {
    public final int id;
    public final boolean initiator;

    public MuxId(int id, boolean initiator) {
        this.id = id;
        this.initiator = initiator;
    }

    @Override
    public String toString() {
        return "MuxId{id=" + id + ", initiator=" + initiator + '}';
    }
}

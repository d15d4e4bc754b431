package node;

import core.PeerId;
import net.AbstractHost;

/**
 * The local node; subclasses give dial.
 */
public abstract class Node extends AbstractHost {

    protected Node(PeerId self) {
        super(self);
    }
}

/*
 * Supplies self() from a fixed PeerId, so subclasses only need to implement dial.
 */
package net;

import core.PeerId;

public abstract class AbstractHost implements Host {
    public final PeerId self;

    protected AbstractHost(PeerId self) {
        this.self = self;
    }

    @Override
    public PeerId self() {
        return self;
    }
}

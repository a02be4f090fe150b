/*
 * Session marker that is pending only while dirty is false; markReady sets dirty to true.
 */
package card;

import core.Flagged;

public final class DirtyFlag
implements Flagged {
    public boolean dirty;

    @Override
    public final boolean isPending() {
        return !this.dirty;
    }

    @Override
    public final void markReady() {
        this.dirty = true;
    }
}

/*
 * Session marker that is pending only while ready is false; it starts true, and markReady sets it
 * true.
 */
package card;

import core.Flagged;

public final class ReadyFlag
implements Flagged {
    public boolean ready = true;

    @Override
    public final boolean isPending() {
        return !this.ready;
    }

    @Override
    public final void markReady() {
        this.ready = true;
    }
}

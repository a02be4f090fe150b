/*
 * An item that reports whether it is pending and can be marked ready.
 */
package core;

public interface Flagged {
    boolean isPending();

    void markReady();
}

/*
 * A result source that also supplies an object on demand.
 */
package app.bridge;

import app.result.ResultSource;

public interface ValueProvider extends ResultSource {
    Object provide();
}

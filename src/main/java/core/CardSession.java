package core;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The objects registered for one card; a registered object is valid.
 */
public final class CardSession {
    public final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

    public void add(Object item) {
        registered.add(item);
    }

    public void remove(Object item) {
        registered.remove(item);
    }

    public boolean isValid(Object item) {
        return item != null && registered.contains(item);
    }
}

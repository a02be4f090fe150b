package lists;

/**
 * Common base of the collection helpers; it has no members.
 */
public abstract class BaseCollection {
}

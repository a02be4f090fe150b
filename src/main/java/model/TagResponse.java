package model;

/**
 * A response delivered to a TagListener.
 */
public final class TagResponse {
}

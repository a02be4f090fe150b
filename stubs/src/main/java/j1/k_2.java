package j1;

/**
 * Stand-in for a Flutter embedding marker interface; it has no members.
 */
public interface k_2 {
}

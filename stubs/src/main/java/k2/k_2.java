package k2;

import j.y_2;
import j2.m_2;

/**
 * Stand-in for the Flutter method call handler.
 */
public interface k_2 {
    void c(y_2 methodCall, m_2 result);
}

/*
 * An empty abstract class that adds nothing to m_2.
 */
package p;

public abstract class n_2 extends m_2 {
}

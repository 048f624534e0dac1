package p;

/**
 * Declares no members; all behaviour is inherited from j.
 */
public abstract class m_2 extends j {
}

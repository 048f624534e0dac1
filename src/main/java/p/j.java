package p;

/**
 * Declares no members; all behaviour is inherited from b.d_2.
 */
public abstract class j extends b.d_2 {
}

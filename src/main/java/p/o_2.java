package p;

/**
 * Declares no members; all behaviour is inherited from n_2.
 */
public abstract class o_2 extends n_2 {
}

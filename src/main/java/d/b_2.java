package d;

/**
 * The context that a d.a_2 runs in.
 */
public interface b_2 {
}

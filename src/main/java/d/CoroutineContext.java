package d;

/**
 * The context that a d.Continuation runs in.
 */
public interface CoroutineContext {
}

/*
 * A callback that knows its CoroutineContext and is resumed through resumeWith with a value.
 */
package d;

public interface Continuation {
    CoroutineContext getContext();

    void resumeWith(Object value);
}

package d;

public interface Continuation {
    CoroutineContext a();

    void b(Object value);
}

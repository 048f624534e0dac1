package k;

/**
 * A function of one argument, called as invoke(x) or b(x); an implementation overrides one of them.
 */
public interface Function1 extends kotlin.jvm.functions.Function1<Object, Object> {
    default Object b(Object value) {
        return invoke(value);
    }

    @Override
    default Object invoke(Object value) {
        return b(value);
    }
}

package k;

/**
 * A function of two arguments, called as invoke(x, y) or c(x, y); an implementation overrides one
 * of them.
 */
public interface Function2 extends kotlin.jvm.functions.Function2<Object, Object, Object> {
    default Object c(Object first, Object second) {
        return invoke(first, second);
    }

    @Override
    default Object invoke(Object first, Object second) {
        return c(first, second);
    }
}

package k;

/**
 * A function of no arguments. The compiled code calls it as a(), invoke() or call(); an
 * implementation overrides any one of them and the others lead to it.
 */
public interface Function0 extends kotlin.jvm.functions.Function0<Object> {
    default Object a() {
        return call();
    }

    default Object call() {
        return invoke();
    }

    @Override
    default Object invoke() {
        return a();
    }
}

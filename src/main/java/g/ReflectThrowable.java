/*
 * Resolves, once at class load, the public Throwable method addSuppressed that takes exactly one
 * Throwable, and stores it in the static field. The initializer scans getMethods() and keeps the
 * first such match; a second scan for getSuppressed only stops early and stores nothing.
 */
package g;

import java.lang.reflect.Method;

import kotlin.jvm.internal.Intrinsics;

public abstract class ReflectThrowable {
    public static final Method addSuppressed;

    // Looks up Throwable.addSuppressed(Throwable) reflectively; null when it is not available.
    static {
        Method[] methods = Throwable.class.getMethods();
        Intrinsics.checkNotNull(methods);
        int length = methods.length;
        Method method = null;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            Method method2 = methods[i];
            if (Intrinsics.areEqual(method2.getName(), "addSuppressed")) {
                Class<?>[] parameterTypes = method2.getParameterTypes();
                Intrinsics.checkNotNullExpressionValue(parameterTypes, "getParameterTypes(...)");
                Class<?> cls = null;
                // A method of any other arity leaves cls null, so the equality check below fails
                // and the scan moves on.
                if (parameterTypes.length == 1) {
                    cls = parameterTypes[0];
                }
                if (Intrinsics.areEqual(cls, Throwable.class)) {
                    method = method2;
                    break;
                }
            }
            i++;
        }
        addSuppressed = method;
        // The getSuppressed lookup keeps no result.
        int length2 = methods.length;
        for (int i2 = 0; i2 < length2; i2++) {
            if (Intrinsics.areEqual(methods[i2].getName(), "getSuppressed")) {
                break;
            }
        }
    }
}

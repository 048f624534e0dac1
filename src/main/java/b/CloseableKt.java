package b;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableKt {
    private CloseableKt() {
    }

    // Closes the resource; a failure while closing is added to cause when there is one.
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        if (cause == null) {
            closeable.close();
            return;
        }
        try {
            closeable.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}

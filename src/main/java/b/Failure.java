package b;

import java.io.Serializable;

/**
 * The outcome of a computation that failed, with its exception in a.
 */
public final class Failure implements Serializable {
    public final Throwable a;

    public Failure(Throwable exception) {
        this.a = exception;
    }
}

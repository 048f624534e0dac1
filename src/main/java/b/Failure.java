package b;

import java.io.Serializable;

/**
 * The outcome of a computation that failed, with its exception.
 */
public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }
}

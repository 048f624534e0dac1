package app.remote;

import kotlin.jvm.internal.Intrinsics;

/** Exception that carries a message. */
public final class CastException extends Exception {

    /**
     * The message reaches the superclass before it is checked.
     */
    public CastException(String message) {
        super(message);
        Intrinsics.checkNotNullParameter(message, "message");
    }

    /** Creates the exception without checking the message; the int is ignored. */
    public CastException(String message, int flags) {
        super(message);
    }
}

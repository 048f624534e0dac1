package l;

/**
 * Holds the marker for a function reference that is bound to no receiver.
 */
public final class a_2 {
    public static final Object a = new a_2();

    private a_2() {
    }
}

package b;

/**
 * The value of a function that returns nothing. c is the same instance under its short name.
 */
public final class Unit {
    public static final Unit INSTANCE = new Unit();
    public static final Unit c = INSTANCE;

    private Unit() {
    }

    @Override
    public String toString() {
        return "kotlin.Unit";
    }
}

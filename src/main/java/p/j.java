package p;

/**
 * Declares no members; all behaviour is inherited from b.StdlibFunctions.
 */
public abstract class j extends b.StdlibFunctions {
}

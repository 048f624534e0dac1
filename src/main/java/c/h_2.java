package c;

import java.util.ArrayDeque;

/**
 * A queue open at both ends.
 */
public final class h_2 extends ArrayDeque {
}

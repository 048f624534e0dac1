/*
 * Small stand-alone helpers: a regex step, a radix check, an int cap, a char comparison and a
 * one-element list.
 */
package b;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public abstract class StdlibFunctions {
    // Finds the first match at or after from; null when there is none.
    public static p.MatchResult findNext(Matcher matcher, int from, String input) {
        // find(from) resets the matcher first and throws IndexOutOfBoundsException when from lies
        // outside the input.
        if (!matcher.find(from)) {
            return null;
        }
        return new p.MatchResult(matcher, input);
    }

    // Checks that radix is one that Character.digit accepts.
    public static int checkRadix(int radix) {
        if (radix < Character.MIN_RADIX || radix > Character.MAX_RADIX) {
            throw new IllegalArgumentException("radix " + radix + " was not in valid range 2..36");
        }
        return radix;
    }

    public static int coerceAtMost(int value, int maximum) {
        // Caps from above only: 12 with maximum 10 gives 10, and any value up to the maximum
        // passes unchanged.
        return value > maximum ? maximum : value;
    }

    public static boolean charEquals(char first, char second, boolean ignoreCase) {
        if (first == second) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperFirst = Character.toUpperCase(first);
        char upperSecond = Character.toUpperCase(second);
        // Comparing the upper-case forms, then their lower-case forms, catches letters that match
        // in only one of the two.
        return upperFirst == upperSecond || Character.toLowerCase(upperFirst) == Character.toLowerCase(upperSecond);
    }

    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }
}

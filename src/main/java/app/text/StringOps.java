/*
 * Case-aware search, splitting and trimming helpers for strings. indexOf does the searching:
 * contains, the delimiter form of split and the DelimiterFinder behind rangesDelimitedBy all call
 * it, so its ignoreCase rule holds for each. Each call builds a new list.
 */
package app.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

/**
 * Text helpers for the app's strings.
 */
public final class StringOps {
    private StringOps() {
    }

    /**
     * Searches from index 0, so a match anywhere in text counts.
     */
    public static boolean contains(String text, boolean ignoreCase, String other) {
        return indexOf(0, 0, text, other, ignoreCase) >= 0;
    }

    // Index of other in text from startIndex on, or -1; defaultsMask is not used.
    public static int indexOf(int startIndex, int defaultsMask, String text, String other, boolean ignoreCase) {
        if (!ignoreCase) {
            return text.indexOf(other, startIndex);
        }
        // The case-blind scan tries each start where other still fits and clamps a negative
        // startIndex to 0. With other empty it returns that clamped start when it lies within
        // text, otherwise -1.
        for (int i = Math.max(startIndex, 0); i <= text.length() - other.length(); i++) {
            if (text.regionMatches(true, i, other, 0, other.length())) {
                return i;
            }
        }
        return -1;
    }

    public static boolean isBlank(String text) {
        return text.isBlank();
    }

    // The lines of text, split at \r\n, \n or \r.
    public static List lines(String text) {
        // The pattern lists \r\n first so a Windows break counts once, and limit -1 keeps trailing
        // empty strings: "a\n" gives ["a", ""].
        return new ArrayList<>(Arrays.asList(text.split("\r\n|\n|\r", -1)));
    }

    public static boolean hasSurrogatePairAt(String text, int index) {
        // Checking index against 0 and length - 2 keeps both charAt calls inside text, so no index
        // makes this throw.
        return index >= 0 && index <= text.length() - 2 && Character.isHighSurrogate(text.charAt(index))
                && Character.isLowSurrogate(text.charAt(index + 1));
    }

    // The ranges of text between the delimiters; with limit above 0, at most limit ranges.
    public static p.DelimitedRangesSequence rangesDelimitedBy(String text, String[] delimiters, boolean ignoreCase, int limit) {
        // Starts at index 0 and gives the sequence a DelimiterFinder built from delimiters and
        // ignoreCase.
        return new p.DelimitedRangesSequence(text, 0, limit, new DelimiterFinder(delimiters, ignoreCase));
    }

    public static List split(String text, String delimiter, boolean ignoreCase, int limit) {
        ArrayList parts = new ArrayList<>();
        int start = 0;
        int index = indexOf(0, 0, text, delimiter, ignoreCase);
        // Stops after limit - 1 cuts so the last part holds the rest: "a,b,c" split at "," with
        // limit 2 gives ["a", "b,c"]. A limit of 0 or below cuts at every match.
        while (index != -1 && (limit <= 0 || parts.size() < limit - 1)) {
            parts.add(text.substring(start, index));
            start = index + delimiter.length();
            index = indexOf(start, 0, text, delimiter, ignoreCase);
        }
        parts.add(text.substring(start));
        return parts;
    }

    public static List split(String text, char[] delimiters) {
        ArrayList parts = new ArrayList<>();
        int start = 0;
        for (int i = 0; i < text.length(); i++) {
            // Each char listed in delimiters cuts, so neighbouring delimiters give empty parts:
            // "a,,b" with ',' gives ["a", "", "b"].
            if (new String(delimiters).indexOf(text.charAt(i)) >= 0) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(text.substring(start));
        return parts;
    }

    public static String substring(String text, m.IndexRange range) {
        // endInclusive is the last index kept, hence the + 1 for substring's exclusive end.
        return text.substring(range.start, range.endInclusive + 1);
    }

    public static String take(int count, String text) {
        // A count above the length returns the whole text.
        return text.substring(0, Math.min(count, text.length()));
    }

    public static String trim(String text) {
        return text.strip();
    }

    // Finds the first delimiter at or after an index, as a Pair of its index and length.
    private static final class DelimiterFinder extends Lambda<Object> implements Function2<Object, Object, Object> {
        private final String[] delimiters;
        private final boolean ignoreCase;

        DelimiterFinder(String[] delimiters, boolean ignoreCase) {
            super(2);
            this.delimiters = delimiters;
            this.ignoreCase = ignoreCase;
        }

        @Override
        public Object invoke(Object input, Object from) {
            Pair best = null;
            for (String delimiter : delimiters) {
                int index = indexOf((Integer) from, 0, (String) input, delimiter, ignoreCase);
                // Keeps the earliest match. On a tie the delimiter listed first wins because the
                // test is strict. With {",", ";"} on "a;b,c" from 0 it returns Pair(1, 1), and
                // null when no delimiter occurs.
                if (index >= 0 && (best == null || index < (Integer) best.getFirst())) {
                    best = new Pair(index, delimiter.length());
                }
            }
            return best;
        }
    }
}

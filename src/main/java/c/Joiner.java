/*
 * Collection helpers that each build a new list or string and leave the given collections
 * unchanged.
 */
package c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import kotlin.jvm.functions.Function1;

/**
 * Joins, sorts and combines lists.
 */
public final class Joiner {
    private Joiner() {
    }

    // prefix and postfix may be null for none; transform, when given, turns each element into text.
    public static String joinToString(Collection items, String separator, String prefix, String postfix,
            Function1 transform, int defaultsMask) {
        // defaultsMask is not read. A null prefix or postfix counts as empty.
        StringBuilder sb = new StringBuilder(prefix == null ? "" : prefix);
        int count = 0;
        for (Object item : items) {
            // The separator goes only between elements: [1, 2, 3] with ", ", "<" and ">" gives
            // "<1, 2, 3>".
            if (count++ > 0) {
                sb.append(separator);
            }
            // transform must return a CharSequence, or the cast throws ClassCastException.
            sb.append(transform == null ? String.valueOf(item) : (CharSequence) transform.invoke(item));
        }
        return sb.append(postfix == null ? "" : postfix).toString();
    }

    public static List sortedWith(Collection items, Comparator comparator) {
        ArrayList sorted = new ArrayList<>(items);
        // List.sort is stable, so equal elements keep their order.
        sorted.sort(comparator);
        return sorted;
    }

    public static ArrayList plus(Collection first, Collection second) {
        ArrayList result = new ArrayList<>(first.size() + second.size());
        result.addAll(first);
        result.addAll(second);
        return result;
    }

    public static List toList(Collection items) {
        return new ArrayList<>(items);
    }
}

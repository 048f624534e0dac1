/*
 * Orders pairs by their second value as text, ignoring case by lowercasing with Locale.ROOT. Both
 * kinds compare the same way.
 */
package app.remote;

import java.util.Comparator;
import java.util.Locale;

import kotlin.Pair;

public final class StringKeyComparator implements Comparator {
    public final int kind;

    public StringKeyComparator(int n) {
        this.kind = n;
    }

    @Override
    public final int compare(Object o, Object o2) {
        int n = this.kind;

        switch (n) {
            case 0: {
                // Both second values must be non-null Strings, or a ClassCastException or
                // NullPointerException ends the sort.
                Object object = ((Pair) o).getSecond();
                String string2 = (String) object;
                Locale locale = Locale.ROOT;
                String string3 = string2.toLowerCase(locale);
                Object object2 = ((Pair) o2).getSecond();
                String string4 = ((String) object2).toLowerCase(locale);
                // The reference check only shortcuts the identical-object case; otherwise
                // compareTo gives the order. For example, apple sorts before Banana once both are
                // lowercased.
                boolean bl = string3 == string4;
                int n2 = bl ? 0 : ((Comparable) string3).compareTo(string4);
                return n2;
            }
            default: {
                String string5 = (String) ((Pair) o).getSecond();
                Locale locale = Locale.ROOT;
                String string6 = string5.toLowerCase(locale);
                String string7 = ((String) ((Pair) o2).getSecond()).toLowerCase(locale);
                return string6 == string7 ? 0 : ((Comparable) string6).compareTo(string7);
            }
        }
    }
}

/*
 * String helpers. regionMatches compares str from its start with a region of other, and can ignore
 * case. removeDoneMarker strips the "__SARA_KLAAR__" marker by copying the text between
 * occurrences into a builder. startsWith is the prefix check that CastService.stopCast uses on the
 * status text.
 */
package p;

import kotlin.jvm.internal.Intrinsics;

public abstract class StringsJvm extends StringNumberConversions {
    public static final boolean regionMatches(String str, String other, int otherOffset, int length, boolean ignoreCase) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        Intrinsics.checkNotNullParameter(other, "other");
        if (ignoreCase) {
            // length characters of str, starting at index 0, are compared with other starting at
            // otherOffset.
            return str.regionMatches(ignoreCase, 0, other, otherOffset, length);
        }
        return str.regionMatches(0, other, otherOffset, length);
    }

    // Removes every occurrence of the done marker from the text.
    public static String removeDoneMarker(String str) {
        String text = "__SARA_KLAAR__";
        int start = 0;
        int index = app.text.StringOps.indexOf(0, 0, str, text, false);
        if (index < 0) {
            // Without a marker, the same string is returned and nothing is allocated.
            return str;
        }
        String replacement = "";
        // 14 is the length of the marker text.
        int length = 14;
        int capacity = str.length() - 14;
        if (capacity < 0) {
            throw new OutOfMemoryError();
        }
        StringBuilder sb = new StringBuilder(capacity);
        // Example "a__SARA_KLAAR__b": the first match is at 1, so "a" is copied and start moves to
        // 15; no further match is found, and the tail "b" gives "ab".
        do {
            sb.append((CharSequence) str, start, index);
            sb.append(replacement);
            start = index + length;
            if (index >= str.length()) {
                break;
            }
            index = app.text.StringOps.indexOf(start, 0, str, text, false);
        } while (index > 0);
        sb.append((CharSequence) str, start, str.length());
        String string = sb.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }

    public static boolean startsWith(String str, String prefix) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        // Case-sensitive; a null str fails the check above.
        return str.startsWith(prefix);
    }
}

/*
 * Parses a base-10 int and returns null instead of throwing. The value is built up as a negative
 * number so that Integer.MIN_VALUE fits, and it is negated at the end for positive input. The
 * overflow bound is tightened only once the running value drops below maxSafeInt.
 */
package p;

import kotlin.jvm.internal.Intrinsics;

public abstract class StringNumberConversions extends o_2 {
    private static final int maxSafeInt = -59652323;

    // Parses a base-10 integer; returns null on invalid input or overflow.
    public static Integer toIntOrNull(String str) {
        Intrinsics.checkNotNullParameter(str, "<this>");
        b.StdlibFunctions.checkRadix(10);
        int length = str.length();
        if (length == 0) {
            return null;
        }
        boolean negative = false;
        int index = 0;
        char firstChar = str.charAt(0);
        int limit = -2147483647;
        // Both '+' and '-' sort below '0', so this branch catches a sign; any other such
        // character, or a lone sign, gives null.
        if (firstChar < '0') {
            if (length == 1) {
                return null;
            }
            if (firstChar != '+') {
                if (firstChar != '-') {
                    return null;
                }
                limit = Integer.MIN_VALUE;
                negative = true;
            }
            index = 1;
        }
        int limitBeforeMultiply = maxSafeInt;
        int result = 0;
        while (index < length) {
            int digit = Character.digit((int) str.charAt(index), 10);
            if (digit < 0) {
                return null;
            }
            if (result < limitBeforeMultiply) {
                if (limitBeforeMultiply != maxSafeInt) {
                    return null;
                }
                // Example "2147483648": after nine digits the result is -214748364, which passes
                // this check; the last step then fails below, because -2147483640 < -2147483647 +
                // 8.
                limitBeforeMultiply = limit / 10;
                if (result < limitBeforeMultiply) {
                    return null;
                }
            }
            int shifted = result * 10;
            // Example "-2147483648": the limit is MIN_VALUE, and -2147483640 is not below
            // -2147483648 + 8, so the result reaches MIN_VALUE.
            if (shifted < limit + digit) {
                return null;
            }
            result = shifted - digit;
            index++;
        }
        return negative ? Integer.valueOf(result) : Integer.valueOf(-result);
    }
}

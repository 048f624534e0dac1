package p;

import java.io.Serializable;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class h_2 implements Serializable {
    public final Pattern a;

    public h_2(String regex) {
        // An invalid expression throws PatternSyntaxException here, at construction.
        Pattern patternCompile = Pattern.compile(regex);
        Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
        this.a = patternCompile;
    }

    /**
     * Matching starts at index 0. Constructing f_2 runs no search; the matcher is only created
     * when it is invoked.
     */
    public static o.b_2 a(h_2 regex, String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        if (input.length() >= 0) {
            f_2 matchFinder = new f_2(regex, input, 0);
            g_2 nextMatch = g_2.i;
            return new o.b_2(matchFinder, nextMatch);
        }
        throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + input.length());
    }

    @Override
    public final String toString() {
        String string = this.a.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }
}

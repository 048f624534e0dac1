/*
 * Wraps a compiled java.util.regex.Pattern. findAll returns a lazy sequence: FirstMatchFinder
 * produces the first match, and NextMatchReference produces each following one from the previous
 * match, stepping one character past empty matches.
 */
package p;

import java.io.Serializable;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class Regex implements Serializable {
    public final Pattern nativePattern;

    public Regex(String regex) {
        // Invalid syntax throws PatternSyntaxException here, at construction time.
        Pattern patternCompile = Pattern.compile(regex);
        Intrinsics.checkNotNullExpressionValue(patternCompile, "compile(...)");
        this.nativePattern = patternCompile;
    }

    /**
     * Matching starts at index 0. Constructing FirstMatchFinder runs no search; the matcher is only created
     * when it is invoked.
     */
    public static o.GeneratorSequence findAll(Regex regex, String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        if (input.length() >= 0) {
            FirstMatchFinder matchFinder = new FirstMatchFinder(regex, input, 0);
            NextMatchReference nextMatch = NextMatchReference.INSTANCE;
            return new o.GeneratorSequence(matchFinder, nextMatch);
        }
        throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + input.length());
    }

    @Override
    public final String toString() {
        // Returns the source text the pattern was compiled from.
        String string = this.nativePattern.toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        return string;
    }
}

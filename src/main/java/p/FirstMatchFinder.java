/*
 * A zero-argument function that looks for the first match of the regex in the input, starting at
 * startIndex. Regex.findAll uses it as the seed of a lazy sequence whose later matches come from
 * NextMatchReference.
 */
package p;

import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class FirstMatchFinder extends Lambda<Object> implements Function0<Object> {
    public final Regex regex;
    public final String input;
    public final int startIndex;

    public FirstMatchFinder(Regex regex, String input, int startIndex) {
        super(0);
        this.regex = regex;
        this.input = input;
        this.startIndex = startIndex;
    }

    @Override
    public final Object invoke() {
        Regex regex = this.regex;
        String input = this.input;
        Intrinsics.checkNotNullParameter(input, "input");
        // A new Matcher is created on every invoke, so repeated calls do not share any match
        // state.
        Matcher matcher = regex.nativePattern.matcher(input);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        return b.StdlibFunctions.findNext(matcher, this.startIndex, input);
    }
}

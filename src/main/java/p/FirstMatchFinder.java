package p;

import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;

public final class FirstMatchFinder extends Lambda<Object> implements Function0<Object> {
    public final Regex a;
    public final String b_3;
    public final int c;

    public FirstMatchFinder(Regex regex, String input, int startIndex) {
        super(0);
        this.a = regex;
        this.b_3 = input;
        this.c = startIndex;
    }

    /**
     * Each call creates a fresh Matcher, so evaluating again restarts from the stored start index
     * rather than continuing an earlier search.
     */
    @Override
    public final Object invoke() {
        Regex regex = this.a;
        String input = this.b_3;
        Intrinsics.checkNotNullParameter(input, "input");
        Matcher matcher = regex.a.matcher(input);
        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
        return b.StdlibFunctions.a(matcher, this.c, input);
    }
}

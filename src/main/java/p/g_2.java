package p;

import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class g_2 extends l.FunctionReference implements Function1 {
    public static final g_2 i = new g_2(1, l.a_2.a, e_2.class, "next", "next()Lkotlin/text/MatchResult;");

    public g_2(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }

    // Finds the next match after the given one; an empty match advances by one character.
    @Override
    public final Object invoke(Object obj) {
        e_2 next;
        e_2 current = (e_2) obj;
        Intrinsics.checkNotNullParameter(current, "p0");
        Matcher matcher = current.a;
        // For example, an empty match at 5 resumes at 6. Without this step the same empty match
        // would be found forever.
        int nextIndex = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        String input = current.b;
        // A start equal to the length is still searched, so an empty match at the end is found;
        // past it the sequence ends with null.
        if (nextIndex <= input.length()) {
            // A new Matcher is used so the previous e_2 keeps its own group state.
            Matcher nextMatcher = matcher.pattern().matcher(input);
            Intrinsics.checkNotNullExpressionValue(nextMatcher, "matcher(...)");
            next = b.d_2.a(nextMatcher, nextIndex, input);
        } else {
            next = null;
        }
        return next;
    }
}

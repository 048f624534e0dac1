package p;

import java.util.regex.Matcher;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.CallableReference;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;

public final class NextMatchReference extends FunctionReference implements Function1 {
    public static final NextMatchReference INSTANCE = new NextMatchReference(1, CallableReference.NO_RECEIVER, MatchResult.class, "next", "next()Lkotlin/text/MatchResult;");

    public NextMatchReference(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature, 0);
    }

    // Finds the next match after the given one; an empty match advances by one character.
    @Override
    public final Object invoke(Object obj) {
        MatchResult next;
        MatchResult current = (MatchResult) obj;
        Intrinsics.checkNotNullParameter(current, "p0");
        Matcher matcher = current.matcher;
        // For example, an empty match at 5 resumes at 6. Without this step the same empty match
        // would be found forever.
        int nextIndex = matcher.end() + (matcher.end() == matcher.start() ? 1 : 0);
        String input = current.input;
        // A start equal to the length is still searched, so an empty match at the end is found;
        // past it the sequence ends with null.
        if (nextIndex <= input.length()) {
            // A new Matcher is used so the previous MatchResult keeps its own group state.
            Matcher nextMatcher = matcher.pattern().matcher(input);
            Intrinsics.checkNotNullExpressionValue(nextMatcher, "matcher(...)");
            next = b.StdlibFunctions.findNext(nextMatcher, nextIndex, input);
        } else {
            next = null;
        }
        return next;
    }
}

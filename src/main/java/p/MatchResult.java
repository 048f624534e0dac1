package p;

import java.util.List;
import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs a Matcher with the input it searched. NextMatchReference reuses both the pattern and the input to look
 * for the next match.
 */
public final class MatchResult {
    public MatchGroupList c;
    public final String b;
    public final Matcher a;

    public MatchResult(Matcher matcher, String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.a = matcher;
        this.b = input;
    }

    // Creates the group list on first use and caches it.
    public final List a() {
        if (this.c == null) {
            this.c = new MatchGroupList(this);
        }
        MatchGroupList matchGroups = this.c;
        Intrinsics.checkNotNull(matchGroups);
        return matchGroups;
    }
}

package p;

import java.util.List;
import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs a Matcher with the input it searched. g_2 reuses both the pattern and the input to look
 * for the next match.
 */
public final class e_2 {
    public d_2 c;
    public final String b;
    public final Matcher a;

    public e_2(Matcher matcher, String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.a = matcher;
        this.b = input;
    }

    // Creates the group list on first use and caches it.
    public final List a() {
        if (this.c == null) {
            this.c = new d_2(this);
        }
        d_2 matchGroups = this.c;
        Intrinsics.checkNotNull(matchGroups);
        return matchGroups;
    }
}

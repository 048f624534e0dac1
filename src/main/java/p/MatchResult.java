package p;

import java.util.List;
import java.util.regex.Matcher;

import kotlin.jvm.internal.Intrinsics;

/**
 * Pairs a Matcher with the input it searched. NextMatchReference reuses both the pattern and the
 * input to look for the next match.
 */
public final class MatchResult {
    public MatchGroupList groupList;
    public final String input;
    public final Matcher matcher;

    public MatchResult(Matcher matcher, String input) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.matcher = matcher;
        this.input = input;
    }

    // Creates the group list on first use and caches it.
    public final List getGroupValues() {
        if (this.groupList == null) {
            this.groupList = new MatchGroupList(this);
        }
        MatchGroupList matchGroups = this.groupList;
        Intrinsics.checkNotNull(matchGroups);
        return matchGroups;
    }
}

package p;

/**
 * This is a list view over the groups of one MatchResult match.
 */
public final class MatchGroupList extends c.f_2 {
    public final MatchResult a;

    public MatchGroupList(MatchResult matchResult) {
        this.a = matchResult;
    }

    @Override
    public final boolean contains(Object obj) {
        // Queries for anything other than a String are answered as absent without reaching the
        // base list.
        if (!(obj instanceof String)) {
            return false;
        }
        return super.contains((String) obj);
    }

    @Override
    public final Object get(int i) {
        String group = this.a.a.group(i);
        // Matcher returns null for a group that did not take part in the match, and this reports
        // it as an empty string.
        if (group == null) {
            return "";
        }
        return group;
    }

    // Group 0 is the whole match, so the size is one more than the group count.
    @Override
    public final int a() {
        return this.a.a.groupCount() + 1;
    }

    @Override
    public final int indexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.indexOf((String) obj);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (!(obj instanceof String)) {
            return -1;
        }
        return super.lastIndexOf((String) obj);
    }
}

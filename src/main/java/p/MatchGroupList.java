package p;

/**
 * This is a list view over the groups of one MatchResult match.
 */
public final class MatchGroupList extends kotlin.collections.AbstractList {
    public final MatchResult match;

    public MatchGroupList(MatchResult matchResult) {
        this.match = matchResult;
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
        String group = this.match.matcher.group(i);
        // Matcher returns null for a group that did not take part in the match, and this reports
        // it as an empty string.
        if (group == null) {
            return "";
        }
        return group;
    }

    // Group 0 is the whole match, so the size is one more than the group count.
    @Override
    public final int getSize() {
        return this.match.matcher.groupCount() + 1;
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

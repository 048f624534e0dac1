package m;

/**
 * The indices from start to endInclusive; empty when endInclusive is below start.
 */
public final class IndexRange {
    public final int start;
    public final int endInclusive;

    public IndexRange(int start, int endInclusive) {
        this.start = start;
        this.endInclusive = endInclusive;
    }
}

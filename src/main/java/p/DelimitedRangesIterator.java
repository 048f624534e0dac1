/*
 * Splits the input lazily into consecutive index ranges: hasNext fills nextItem through calcNext,
 * and next hands it out and clears it. Once nextSearch is -1 the last range has been produced.
 */
package p;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.Pair;

/**
 * Walks the ranges of ranges.input between the matches that ranges.getNextMatch finds: each match
 * is a Pair of its index and its length. After ranges.limit - 1 ranges (when limit is above 0) the
 * rest is one range.
 */
public final class DelimitedRangesIterator implements Iterator {
    private final DelimitedRangesSequence ranges;
    private int currentStart;
    private int nextSearch;
    private int counter;
    private m.IndexRange nextItem;

    public DelimitedRangesIterator(DelimitedRangesSequence ranges) {
        this.ranges = ranges;
        // Clamps startIndex into 0 to the input length, so -3 gives 0 and 20 on a five-character
        // input gives 5.
        this.currentStart = Math.max(0, Math.min(ranges.startIndex, ranges.input.length()));
        this.nextSearch = currentStart;
    }

    private void calcNext() {
        String input = ranges.input;
        if (nextSearch < 0) {
            return;
        }
        // counter is incremented before the check, so "a,b,c" split on commas with limit 2 yields
        // 0..0 and then 2..4 as the rest.
        if ((ranges.limit > 0 && ++counter >= ranges.limit) || nextSearch > input.length()) {
            nextItem = new m.IndexRange(currentStart, input.length() - 1);
            nextSearch = -1;
            return;
        }
        Pair match = (Pair) ((kotlin.jvm.functions.Function2) ranges.getNextMatch).invoke(input, nextSearch);
        if (match == null) {
            nextItem = new m.IndexRange(currentStart, input.length() - 1);
            nextSearch = -1;
            return;
        }
        int index = (Integer) match.getFirst();
        int length = (Integer) match.getSecond();
        // The range stops before the delimiter, and the next one starts after it.
        nextItem = new m.IndexRange(currentStart, index - 1);
        currentStart = index + length;
        // After an empty match the search moves one character further, so the same empty match is
        // not found again.
        nextSearch = currentStart + (length == 0 ? 1 : 0);
    }

    @Override
    public boolean hasNext() {
        if (nextItem == null) {
            calcNext();
        }
        return nextItem != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        m.IndexRange item = nextItem;
        nextItem = null;
        return item;
    }
}

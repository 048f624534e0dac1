package p;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class DelimitedRangesSequence implements o.Sequence {
    public final String input;
    public final int startIndex;
    public final int limit;
    public final Lambda getNextMatch;

    public DelimitedRangesSequence(String input, int startIndex, int limit, Function2 function) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.input = input;
        this.startIndex = startIndex;
        this.limit = limit;
        this.getNextMatch = (Lambda) function;
    }

    @Override
    public final Iterator iterator() {
        // Each call builds a new DelimitedRangesIterator over this instance, so the sequence can be iterated more than
        // once.
        return new DelimitedRangesIterator(this);
    }
}

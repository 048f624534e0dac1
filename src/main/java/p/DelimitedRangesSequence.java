package p;

import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function2;

public final class DelimitedRangesSequence implements o.f_2 {
    public final String a;
    public final int b;
    public final int c;
    public final Lambda d;

    public DelimitedRangesSequence(String input, int b, int c, Function2 function) {
        Intrinsics.checkNotNullParameter(input, "input");
        this.a = input;
        this.b = b;
        this.c = c;
        this.d = (Lambda) function;
    }

    @Override
    public final Iterator iterator() {
        // Each call builds a new DelimitedRangesIterator over this instance, so the sequence can be iterated more than
        // once.
        return new DelimitedRangesIterator(this);
    }
}

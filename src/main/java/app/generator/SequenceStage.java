package app.generator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import kotlin.jvm.functions.Function1;

/**
 * One stage over source, by kind: 0 keeps the elements for which function answers true, 1 sorts
 * them with comparator, 2 maps each through function.
 */
public final class SequenceStage implements o.Sequence {
    private final Iterable source;
    private final Object function;
    private final int kind;

    public SequenceStage(Iterable source, Object function, int kind) {
        this.source = source;
        this.function = function;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        ArrayList result = new ArrayList<>();
        for (Object element : source) {
            if (kind == 2) {
                result.add(((Function1) function).invoke(element));
            } else if (kind == 1 || Boolean.TRUE.equals(((Function1) function).invoke(element))) {
                result.add(element);
            }
        }
        if (kind == 1) {
            result.sort((Comparator) function);
        }
        return result.iterator();
    }
}

package o;

import java.util.Iterator;
import java.util.NoSuchElementException;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Either the sequence of seed's value followed by next applied to each previous value, ending at
 * null, or the elements of source with each repeat left out.
 */
public final class GeneratorSequence implements Sequence {
    private final Function0 seed;
    private final Function1 next;
    private final Iterable source;

    public GeneratorSequence(Function0 seed, Function1 next) {
        this.seed = seed;
        this.next = next;
        this.source = null;
    }

    public GeneratorSequence(Iterable source) {
        this.seed = null;
        this.next = null;
        this.source = source;
    }

    @Override
    public Iterator iterator() {
        if (source != null) {
            java.util.LinkedHashSet distinct = new java.util.LinkedHashSet<>();
            for (Object element : source) {
                distinct.add(element);
            }
            return distinct.iterator();
        }
        return new Iterator() {
            private Object current;
            // 0: not computed, 1: current is the next element, 2: ended
            private int state;

            @Override
            public boolean hasNext() {
                if (state == 0) {
                    current = current == null ? seed.invoke() : next.invoke(current);
                    state = current == null ? 2 : 1;
                }
                return state == 1;
            }

            @Override
            public Object next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                state = 0;
                return current;
            }
        };
    }
}

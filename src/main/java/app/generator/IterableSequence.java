package app.generator;

import java.util.Iterator;

/**
 * The elements of a sequence, seen as an Iterable.
 */
public final class IterableSequence implements Iterable {
    private final o.Sequence sequence;

    public IterableSequence(o.Sequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public Iterator iterator() {
        return sequence.iterator();
    }
}

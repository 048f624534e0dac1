/*
 * Lazily yields elements made by nextStep.produce, fetching one ahead in hasNext and holding it in
 * pending until next hands it out, so repeated hasNext calls fetch nothing more.
 */
package app.generator;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator whose elements are made one at a time by nextStep.
 */
public final class IteratorBuilder implements Iterator {
    public c.ChunkProducer nextStep;
    private Object pending;

    @Override
    public boolean hasNext() {
        if (pending == null && nextStep != null) {
            pending = nextStep.produce();
            if (pending == null) {
                // A null from produce ends the iteration for good: nextStep is dropped so produce
                // is never called again.
                nextStep = null;
            }
        }
        return pending != null;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object element = pending;
        pending = null;
        return element;
    }
}

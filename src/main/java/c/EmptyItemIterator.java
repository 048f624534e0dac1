/*
 * A single shared iterator over no elements: hasNext is always false and next always throws
 * NoSuchElementException.
 */
package c;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The iterator over nothing.
 */
public final class EmptyItemIterator implements Iterator {
    public static final EmptyItemIterator INSTANCE = new EmptyItemIterator();

    private EmptyItemIterator() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public Object next() {
        throw new NoSuchElementException();
    }
}

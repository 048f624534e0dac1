package c;

import java.util.Collection;
import java.util.Iterator;

public final class CollectionOps {
    private CollectionOps() {
    }

    // The size of a collection, or 10 as a first guess for any other iterable.
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }

    public static Object firstOrNull(Iterable items) {
        Iterator iterator = items.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }
}

package c;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Cuts the elements of source into lists of four, the last one shorter, for builder to hand out.
 */
public final class ChunkProducer {
    private static final int SIZE = 4;
    private final Iterator source;
    public app.generator.IteratorBuilder builder;

    public ChunkProducer(Iterator source, app.generator.IteratorBuilder builder) {
        this.source = source;
        this.builder = builder;
    }

    // The next chunk, or null when source is used up.
    public ArrayList produce() {
        if (!source.hasNext()) {
            return null;
        }
        ArrayList chunk = new ArrayList<>(SIZE);
        while (chunk.size() < SIZE && source.hasNext()) {
            chunk.add(source.next());
        }
        return chunk;
    }
}

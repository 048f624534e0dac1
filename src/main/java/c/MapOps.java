package c;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

public final class MapOps {
    private MapOps() {
    }

    // A map of the pairs in their order; a later pair replaces an earlier one with the same key.
    public static Map mapOf(Pair[] pairs) {
        LinkedHashMap map = new LinkedHashMap<>();
        for (Pair pair : pairs) {
            map.put(pair.getFirst(), pair.getSecond());
        }
        return map;
    }

    public static Map toMap(List pairs) {
        return mapOf((Pair[]) pairs.toArray(new Pair[0]));
    }
}

/*
 * Copies every element of any iterable, sequences included, into a new ArrayList in iteration
 * order.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public abstract class Sequences {
    public static List toList(Iterable sequence) {
        ArrayList list = new ArrayList<>();
        for (Object element : sequence) {
            list.add(element);
        }
        return list;
    }
}

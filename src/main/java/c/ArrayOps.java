/*
 * Array-to-list helpers. They differ in whether the list is a resizable copy, a fixed-size view
 * over the array or the shared empty list.
 */
package c;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ArrayOps {
    private ArrayOps() {
    }

    public static ArrayList arrayListOf(Object[] elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    public static List listOf(Object[] elements) {
        // An empty array yields the one shared EmptyItemList rather than a new view.
        return elements.length == 0 ? EmptyItemList.INSTANCE : Arrays.asList(elements);
    }

    public static List asList(Object[] elements) {
        return Arrays.asList(elements);
    }

    public static void throwIndexOverflow() {
        throw new ArithmeticException("Index overflow has happened.");
    }

    public static byte[] copyOfRange(byte[] bytes, int from, int to) {
        return Arrays.copyOfRange(bytes, from, to);
    }

    public static boolean contains(Object[] elements, Object element) {
        // Uses equals, so a null element matches a null entry.
        return Arrays.asList(elements).contains(element);
    }
}

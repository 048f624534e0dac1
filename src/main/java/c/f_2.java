package c;

import java.util.AbstractList;

/**
 * A read-only list whose size is a().
 */
public abstract class f_2 extends AbstractList {
    public abstract int a();

    @Override
    public final int size() {
        return a();
    }
}

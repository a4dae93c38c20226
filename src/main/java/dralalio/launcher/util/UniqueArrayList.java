/*
 * Array list that skips any element already present, compared with equals through contains, so
 * each add costs a linear scan. add and addAll return false when nothing new was added, and
 * indexed addAll is refused.
 */
package dralalio.launcher.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * {@link java.util.ArrayList} which does not allow duplicates.
 */
public class UniqueArrayList<E> extends ArrayList<E> {

    public UniqueArrayList(int initialCapacity) {
        super(initialCapacity);
    }

    public UniqueArrayList() {
        super();
    }

    @Override
    public boolean add(E e) {
        // if already contained, then does not call super.add(e)
        return !contains(e) && super.add(e);
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean added = false;

        // Each element goes through add, so duplicates inside c are dropped too. For example,
        // adding [a, a, b] to [b] gives [b, a] and returns true.
        for (E element : c) {
            if (add(element)) {
                added = true;
            }
        }

        return added;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        // Always throws, for any index or collection.
        throw new UnsupportedOperationException();
    }

}

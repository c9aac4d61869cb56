/*
 * Stand-in for io.realm.RealmResults (Realm Java, not served): a snapshot list of the stored
 * objects a query matched, so deleting objects while iterating over it is safe.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Class<E> mClass;
    private final List<E> mRows;

    RealmResults(Class<E> clazz, List<E> rows) {
        mClass = clazz;
        mRows = rows;
    }

    @Override
    public E get(int location) {
        return mRows.get(location);
    }

    @Override
    public int size() {
        return mRows.size();
    }

    /**
     * Returns new results ordered by the field; nulls come first in ascending order.
     */
    @SuppressWarnings("unchecked")
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        Field f = Realm.field(mClass, fieldName);
        Comparator<E> byField = (a, b) -> {
            Object x = Realm.value(a, f);
            Object y = Realm.value(b, f);
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            return ((Comparable<Object>) x).compareTo(y);
        };
        List<E> sorted = new ArrayList<>(mRows);
        synchronized (Realm.STORE) {
            sorted.sort(sortOrder == Sort.DESCENDING ? byField.reversed() : byField);
        }
        return new RealmResults<>(mClass, sorted);
    }
}

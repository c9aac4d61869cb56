/*
 * Stand-in for io.realm.RealmQuery (Realm Java, not served): conditions on the model's declared
 * fields, read by reflection. Conditions are AND-ed; or() starts a new branch of the current group,
 * so AND binds tighter than OR; beginGroup/endGroup nest a group that counts as one condition.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean test(Object row);
    }

    private final Class<E> mClass;

    /**
     * Open groups, innermost first; a group is a list of OR-ed branches of AND-ed conditions.
     */
    private final Deque<List<List<Condition>>> mGroups = new ArrayDeque<>();

    RealmQuery(Class<E> clazz) {
        mClass = clazz;
        beginGroup();
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    private RealmQuery<E> equal(String fieldName, Object value) {
        Field f = Realm.field(mClass, fieldName);
        return add(row -> Objects.equals(Realm.value(row, f), value));
    }

    /**
     * A null date in the object never matches.
     */
    public RealmQuery<E> lessThanOrEqualTo(String fieldName, Date value) {
        Field f = Realm.field(mClass, fieldName);
        return add(row -> {
            Date d = (Date) Realm.value(row, f);
            return d != null && d.compareTo(value) <= 0;
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        Field f = Realm.field(mClass, fieldName);
        return add(row -> {
            Date d = (Date) Realm.value(row, f);
            return d != null && d.compareTo(value) >= 0;
        });
    }

    public RealmQuery<E> beginGroup() {
        List<List<Condition>> group = new ArrayList<>();
        group.add(new ArrayList<Condition>());
        mGroups.push(group);
        return this;
    }

    public RealmQuery<E> or() {
        mGroups.peek().add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (mGroups.size() < 2) {
            throw new IllegalStateException("endGroup without beginGroup");
        }
        List<List<Condition>> group = mGroups.pop();
        return add(row -> matches(group, row));
    }

    public RealmResults<E> findAll() {
        if (mGroups.size() > 1) {
            throw new IllegalStateException("Group not closed with endGroup");
        }
        List<E> result = new ArrayList<>();
        synchronized (Realm.STORE) {
            for (Object row : Realm.rows(mClass)) {
                if (matches(mGroups.peek(), row)) {
                    result.add(mClass.cast(row));
                }
            }
        }
        return new RealmResults<>(mClass, result);
    }

    /**
     * Returns null when nothing matches.
     */
    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> add(Condition condition) {
        List<List<Condition>> group = mGroups.peek();
        group.get(group.size() - 1).add(condition);
        return this;
    }

    private static boolean matches(List<List<Condition>> group, Object row) {
        for (List<Condition> branch : group) {
            boolean all = true;
            for (Condition c : branch) {
                if (!c.test(row)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}

/*
 * Stand-in for io.realm.Realm (Realm Java, not served): one in-process object store per process,
 * keyed by model class. Objects are held by reference, so queries return the stored instances and
 * setters called on them inside executeTransaction change the stored object. Every read and write
 * synchronizes on the store, so a service thread and the main thread can share it.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    static final Map<Class<?>, List<Object>> STORE = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Runs the transaction while holding the store, so its writes are atomic for other threads.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    /**
     * Stores the object itself; throws when a stored object of its class has the same value in
     * the field annotated with @PrimaryKey.
     */
    public <E extends RealmObject> E copyToRealm(E object) {
        synchronized (STORE) {
            List<Object> rows = rows(object.getClass());
            Field key = primaryKey(object.getClass());
            for (Object row : rows) {
                if (row == object) {
                    return object;
                }
                if (key != null && Objects.equals(value(row, key), value(object, key))) {
                    throw new IllegalArgumentException("Primary key value already exists: " + value(object, key));
                }
            }
            rows.add(object);
            return object;
        }
    }

    public void close() {
    }

    static List<Object> rows(Class<?> clazz) {
        List<Object> rows = STORE.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            STORE.put(clazz, rows);
        }
        return rows;
    }

    static void delete(Object object) {
        synchronized (STORE) {
            if (!rows(object.getClass()).removeIf(row -> row == object)) {
                throw new IllegalStateException("Object is not stored in Realm");
            }
        }
    }

    /**
     * Finds a declared field by name in the class or its superclasses.
     */
    static Field field(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("Invalid field name: " + name);
    }

    static Object value(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(PrimaryKey.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }
}

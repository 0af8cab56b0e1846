package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Realm (its native engine can't load on the JVM): one process-wide in-memory store
 * of objects, in insertion order. Writes need a transaction; deleteAll() empties the store.
 */
public class Realm {
    static final List<Object> STORE = new ArrayList<>();
    private static boolean initialized;
    private boolean inTransaction;

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized Realm getDefaultInstance() {
        if (!initialized) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        checkInTransaction();
        synchronized (STORE) {
            STORE.add(object);
        }
        // Returns the object itself, unlike Realm, which returns a managed copy.
        return object;
    }

    public void deleteAll() {
        checkInTransaction();
        synchronized (STORE) {
            STORE.clear();
        }
    }

    /**
     * No-op here; Realm closes the instance so later calls on it throw.
     */
    public void close() {
    }

    private void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Not in a write transaction");
        }
    }
}

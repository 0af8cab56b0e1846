package io.realm;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Realm's query (its native engine can't load on the JVM): every stored object of a class. */
public class RealmQuery<E> {
    private final Class<E> clazz;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.STORE) {
            for (Object o : Realm.STORE) {
                if (clazz.isInstance(o)) {
                    found.add(clazz.cast(o));
                }
            }
        }
        return new RealmResults<>(found);
    }

    /** Runs at once: the results are already loaded. */
    public RealmResults<E> findAllAsync() {
        return findAll();
    }
}

package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** Stand-in for Realm's query results (its native engine can't load on the JVM): a loaded list. */
public class RealmResults<E> extends ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    public boolean load() {
        return true;
    }
}

package io.realm.internal;

/**
 * Stand-in for Realm's managed-object proxy (its native engine can't load on the JVM). The
 * in-memory Realm stand-in keeps the objects themselves, so it makes no proxies.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}

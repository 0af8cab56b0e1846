package io.realm;

/** Stand-in for Realm's base class of stored objects (its native engine can't load on the JVM). */
public abstract class RealmObject {
}

package com.google.firebase.messaging;

/** Stand-in for Firebase Cloud Messaging's entry point (a cloud push service): automatic start is on. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public boolean isAutoInitEnabled() {
        return true;
    }
}

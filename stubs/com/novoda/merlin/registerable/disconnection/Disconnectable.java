package com.novoda.merlin.registerable.disconnection;

/** Stand-in for Merlin's disconnection callback (the library is not served). */
public interface Disconnectable {
    void onDisconnect();
}

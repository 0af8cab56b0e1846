package com.novoda.merlin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.novoda.merlin.registerable.disconnection.Disconnectable;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Merlin (the library is not served): while bound, it listens for connectivity
 * broadcasts and calls each registered Disconnectable when the active network is gone.
 */
public class Merlin {
    private final Context context;
    private final List<Disconnectable> disconnectables = new ArrayList<>();
    private BroadcastReceiver receiver;

    private Merlin(Context context) {
        this.context = context;
    }

    public void registerDisconnectable(Disconnectable disconnectable) {
        disconnectables.add(disconnectable);
    }

    public void bind() {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (!MerlinsBeard.from(c).isConnected()) {
                    for (Disconnectable d : disconnectables) {
                        d.onDisconnect();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void unbind() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public static class Builder {

        /**
         * Sets nothing in this stub, so any Merlin accepts disconnectables; Merlin itself throws
         * on registering one unless this was called.
         */
        public Builder withDisconnectableCallbacks() {
            return this;
        }

        public Merlin build(Context context) {
            return new Merlin(context);
        }
    }
}

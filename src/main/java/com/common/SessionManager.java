package com.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The app's session, kept in shared preferences: the login reply's fields and every value the
 * screens store under their own keys.
 */
public class SessionManager {

    private static final String PREF_NAME = "SpecialOfficerSession";
    private static final String IS_LOGIN = "isLoggedIn";

    private Context context;
    private SharedPreferences pref;

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores each top-level string or number field of the login reply under its own key, for
     * example "username" or "mobile", and marks the session logged in.
     */
    public void createLoginSession(JSONObject user) {
        SharedPreferences.Editor editor = pref.edit();
        Iterator<String> keys = user.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = user.opt(key);
            if (value instanceof String || value instanceof Number) {
                editor.putString(key, String.valueOf(value));
            }
        }
        editor.putBoolean(IS_LOGIN, true);
        editor.apply();
    }

    public void storeVal(String key, String value) {
        pref.edit().putString(key, value).apply();
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public String getStrVal(String key) {
        return pref.getString(key, "");
    }

    public boolean hasVal(String key) {
        return pref.contains(key);
    }

    public void removeVal(String key) {
        pref.edit().remove(key).apply();
    }

    public boolean haveNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}

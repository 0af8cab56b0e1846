package com.galsavio.SpecialOfficer.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in shared preferences outside the session, such as the last push message.
 */
public class PrefManager {

    private static final String PREF_NAME = "SpecialOfficerPrefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is stored under the key.
     */
    public static String getPrefValue(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setPrefValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}

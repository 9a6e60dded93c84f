/*
 * Static access to one private SharedPreferences file named "mmkv", reopened through the
 * application context on each call. set picks the typed writer from the value's runtime type, and
 * each getter supplies its own default.
 */
package com.gm.scan.wholes.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gm.scan.wholes.app.QSMMyApplication;

/** Key-value settings of the app, kept in SharedPreferences. */
public class FastMmkvUtil {

    private static SharedPreferences prefs() {
        // QSMMyApplication.CONTEXT must be set before the first call; getSharedPreferences returns
        // the same cached instance for the same name.
        return QSMMyApplication.CONTEXT.getSharedPreferences("mmkv", Context.MODE_PRIVATE);
    }

    public static void set(String key, Object value) {
        SharedPreferences.Editor editor = prefs().edit();
        // Boolean and Integer keep their types and null removes the key. Anything else, a Long or
        // a Float too, is stored as its toString text and must be read back with getString.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value.toString());
        }
        // apply writes to disk in the background; the next read in this process already sees the
        // new value.
        editor.apply();
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    /** A flag that is off until set. */
    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    /** A flag that is on until set. */
    public static boolean getBooleanNew(String key) {
        return prefs().getBoolean(key, true);
    }

    public static String getString(String key) {
        // A missing key gives "" rather than null.
        return prefs().getString(key, "");
    }
}

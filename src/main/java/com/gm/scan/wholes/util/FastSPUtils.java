/*
 * A singleton over the private SharedPreferences file "fast_sp", holding flags, text values and
 * lists that Gson keeps as JSON text. setDataList and getDataList pair up under the same tag.
 */
package com.gm.scan.wholes.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.gm.scan.wholes.app.QSMMyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/** SharedPreferences with lists kept as JSON. */
public class FastSPUtils {

    private static final FastSPUtils instance = new FastSPUtils();

    public static FastSPUtils getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        // The file is reopened on each call from the application context, so
        // QSMMyApplication.CONTEXT must be set first.
        return QSMMyApplication.CONTEXT.getSharedPreferences("fast_sp", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void put(String key, Object value) {
        // Only Boolean keeps its type; every other value goes in as text through String.valueOf,
        // so 5 is stored as "5".
        if (value instanceof Boolean) {
            sp().edit().putBoolean(key, (Boolean) value).apply();
        } else {
            sp().edit().putString(key, String.valueOf(value)).apply();
        }
    }

    public <T> void setDataList(String tag, List<T> dataList) {
        // Each call replaces the whole stored list with the JSON of the new one.
        sp().edit().putString(tag, new Gson().toJson(dataList)).apply();
    }

    /** The list stored under tag, or an empty list when there is none. */
    public <T> List<T> getDataList(String tag) {
        String json = sp().getString(tag, null);
        // A tag never written returns a new empty list, so callers need no null check.
        if (json == null) return new ArrayList<>();
        return new Gson().fromJson(json, new TypeToken<List<T>>() { }.getType());
    }
}

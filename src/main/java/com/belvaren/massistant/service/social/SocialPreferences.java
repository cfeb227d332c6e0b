/*
 * Lazily created singleton over a private SharedPreferences file that also drains keys from
 * PreferenceStore. Reads fall back to PreferenceStore and move any value found there, and writes
 * remove the key from PreferenceStore first.
 */
package com.belvaren.massistant.service.social;

import android.content.Context;
import android.content.SharedPreferences;

import com.belvaren.massistant.engine.PreferenceStore;

/**
 * Упрощённый надстройка над SharedPreferences. Возвращаемое значение -- всегда
 * строка.
 */

public class SocialPreferences {

    private static volatile SocialPreferences instance;
    private SharedPreferences preferences;
    private PreferenceStore storage;

    private SocialPreferences(Context context) {
        preferences = context.getSharedPreferences("socialpreferences", Context.MODE_PRIVATE);
        storage = PreferenceStore.getInstance(context);
    }

    public static final SocialPreferences getInstance(Context context) {
        if (instance == null) synchronized(SocialPreferences.class) {
            // The first context passed creates the instance; contexts given on later calls are
            // ignored.
            if (instance == null) instance = new SocialPreferences(context);
        }
        return instance;
    }

    public final String getValue(String key) {
        String value = preferences.getString(key, null);
        if (value == null) {
            value = storage.getString(key, null);
            if (value != null) putValue(key, value);
            // The key is removed from PreferenceStore even when it held nothing there.
            storage.remove(key);
        }
        return value;
    }

    public final boolean putValue(String key, String value) {
        storage.remove(key);
        // A null value removes the key, as SharedPreferences does; the return value tells whether
        // the commit succeeded.
        return preferences.edit().putString(key, value).commit();
    }
}

package com.belvaren.massistant.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where an unfinished download of a package (name and version) lies, so that the next try goes on
 * from there. A finished download (commit) leaves nothing to go on with.
 */
public final class DownloadCache {
    private static DownloadCache instance;

    private final SharedPreferences prefs;

    private DownloadCache(Context context) {
        prefs = context.getSharedPreferences("download_cache", Context.MODE_PRIVATE);
    }

    public static synchronized DownloadCache getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadCache(context.getApplicationContext());
        }
        return instance;
    }

    /** The path of the unfinished download of this version, or null. */
    public String getCachedPath(String name, String version) {
        return prefs.getString(name + "/" + version, null);
    }

    public void store(String name, String version, String path) {
        prefs.edit().putString(name + "/" + version, path).commit();
    }

    public void commit() {
        prefs.edit().clear().commit();
    }
}

package com.belvaren.massistant.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's directories on the external storage; each getter gives null when there is no storage.
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    public static File getStorageDir(Context context) {
        return getStorageDir(context, null);
    }

    /** The app's external files directory, or its subdirectory sub when sub is not null. */
    public static File getStorageDir(Context context, String sub) {
        File dir = context.getExternalFilesDir(sub);
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    public static File getSubdirectory(Context context, String name) {
        return getStorageDir(context, name);
    }

    public static File getDirectory(Context context) {
        return getStorageDir(context, null);
    }

    public static File getImageDir(Context context) {
        return getStorageDir(context, "images");
    }

    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        if (dir == null || !dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    /** The whole file as UTF-8 text. */
    public static String readText(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + path, e);
        }
    }
}

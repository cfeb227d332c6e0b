package com.belvaren.massistant.notification;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Process-wide list of the news modules and pushes that announced themselves.
 */
public final class PushManager {

    private static PushManager instance;

    private final Set registered = new LinkedHashSet();

    private PushManager() {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void register(Object source) {
        registered.add(source);
    }
}

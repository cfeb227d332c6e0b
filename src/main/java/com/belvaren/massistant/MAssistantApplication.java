package com.belvaren.massistant;

import android.app.Application;
import android.os.Handler;

/**
 * The application object: holds a handler on the main thread for listeners registered with
 * system services (ProfileService's account listener).
 */
public class MAssistantApplication extends Application {
    private Handler handler;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler(getMainLooper());
    }

    public final Handler getHandler() {
        return handler;
    }
}

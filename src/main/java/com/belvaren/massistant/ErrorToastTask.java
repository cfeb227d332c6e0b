/*
 * Shows its message as a long toast only when both checks pass: the app is debuggable and the
 * disable_skills_error_toasts setting is off.
 */
package com.belvaren.massistant;

import android.widget.Toast;

import com.belvaren.massistant.util.AppConfig;
import com.belvaren.massistant.util.AppSettings;

/**
 * Показывает сообщение в <code>Toast</code>, если приложение отладочное и такие сообщения не отключены в настройках.
 */
final class ErrorToastTask implements Runnable {

    private Main main;
    private String message;

    ErrorToastTask(Main main, String message) {
        this.main = main;
        this.message = message;
    }

    @Override
    public final void run() {
        // The setting is read before the build check; a true value suppresses the toast even in a
        // debuggable build.
        boolean disableToast = AppSettings.getInstance(main.getApplicationContext()).getBoolean("disable_skills_error_toasts");
        if (AppConfig.isDebuggable(this.main.getApplicationContext()) && (!disableToast))
            Toast.makeText(main.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
    }
}

/*
 * Pauses and resumes Main's animation along with the screen: screen-off saves the controller's
 * state, and screen-on restarts it. Other actions are ignored.
 */
package com.belvaren.massistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Отслеживает включение и выключение экрана, чтобы приостанавливать и возобновлять анимацию.
 */
final class ScreenStateReceiver extends BroadcastReceiver {

    private Main main;

    /**
     * Для использования в {@link Main}.
     */
    ScreenStateReceiver(Main main) {
        this.main = main;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.intent.action.SCREEN_OFF".equals(action)) {
            // Each branch checks the controller for null, so a broadcast that arrives while Main
            // has no controller is ignored.
            if (main.animationController != null)
                main.animationController.saveState();
        } else if ("android.intent.action.SCREEN_ON".equals(action)) {
            if (main.animationController != null)
                main.animationController.restart();
        }
    }
}

/*
 * Runnable that calls setupDock on the given Main when it runs, so the call can be posted for
 * later.
 */
package com.belvaren.massistant;

/**
 * Вызывает {@link Main#setupDock()}.
 */
final class ReloadMainTask implements Runnable {

    private Main main;

    ReloadMainTask(Main paramMain) {
        this.main = paramMain;
    }

    @Override
    public final void run() {
        this.main.setupDock();
    }
}

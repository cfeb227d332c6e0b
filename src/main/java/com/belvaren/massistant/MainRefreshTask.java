/*
 * Runnable wrapper that calls setupDock on the given Main when it runs, so the call can be posted
 * to a handler or view.
 */
package com.belvaren.massistant;

/**
 * Вызывает {@link Main#setupDock()}.
 */
final class MainRefreshTask implements Runnable {

    private Main main;

    MainRefreshTask(Main paramMain) {
        this.main = paramMain;
    }

    @Override
    public final void run() {
        this.main.setupDock();
    }
}

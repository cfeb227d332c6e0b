/*
 * Final startup step, posted by ServiceInitRunnable: marks the service started, then stops the
 * services if a stop was requested during initialisation, or otherwise registers receivers and
 * releases the queued bindings and intents.
 */
package com.belvaren.massistant;

final class ServiceStartupRunnable implements Runnable {
    private ServiceInitRunnable parent;

    ServiceStartupRunnable(ServiceInitRunnable paramServiceInitRunnable) {
        parent = paramServiceInitRunnable;
    }

    public final void run() {
        parent.service.markStarted();
        if (parent.service.stopRequested) {
            parent.service.stopServices();
        } else {
            parent.service.registerTimeChangeReceiver();
            parent.service.registerWidgetSettingsReceiver();
            parent.service.notifyPendingBindings();
            parent.service.dispatchPendingIntents();
        }
    }
}

/*
 * Loads the dialogs and initialises the services, then posts the startup step so that it runs only
 * after both have finished.
 */
package com.belvaren.massistant;

final class ServiceInitRunnable implements Runnable {
    final MAssistantService service;

    ServiceInitRunnable(MAssistantService paramMAssistantService) {
        service = paramMAssistantService;
    }

    // See superclass for documentation
    public final void run() {
        service.loadDialogs();
        service.initServices();
        service.handler.post(new ServiceStartupRunnable(this));
    }
}

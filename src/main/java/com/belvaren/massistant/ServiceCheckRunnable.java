/*
 * Asks the attached activity to stop if it is a Main, or launches Main when no activity is
 * attached; an attached activity of any other type is left alone.
 */
package com.belvaren.massistant;

final class ServiceCheckRunnable implements Runnable {
    private MAssistantService service;

    ServiceCheckRunnable(MAssistantService paramMAssistantService) {
        service = paramMAssistantService;
    }

    public final void run() {
        if (service.activity != null) {
            if ((service.activity instanceof Main)) {
                ((Main) service.activity).requestStop();
            }
        } else {
            MAssistantService.launchMain(service);
        }
    }
}

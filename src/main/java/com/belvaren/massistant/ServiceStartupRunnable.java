package com.belvaren.massistant;

final class ServiceStartupRunnable implements Runnable {
    private ServiceInitRunnable parent;

    ServiceStartupRunnable(ServiceInitRunnable paramServiceInitRunnable) {
        parent = paramServiceInitRunnable;
    }

    public final void run() {
        MAssistantService.access$1700(parent.service);
        // Checked here so that a stop requested during loading stops the services instead of
        // continuing startup.
        if (parent.service.stopRequested) {
            parent.service.stopServices();
        } else {
            MAssistantService.access$2000(parent.service);
            MAssistantService.access$2100(parent.service);
            MAssistantService.access$2200(parent.service);
            MAssistantService.access$2400(parent.service);
        }
    }
}

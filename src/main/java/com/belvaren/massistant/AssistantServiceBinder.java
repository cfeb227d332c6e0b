/*
 * Binder that returns the service it was created for, holding it only weakly so the binder does
 * not keep the service in memory.
 */
package com.belvaren.massistant;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class AssistantServiceBinder extends Binder {
    private final WeakReference serviceRef;

    public AssistantServiceBinder(MAssistantService paramMAssistantService) {
        serviceRef = new WeakReference(paramMAssistantService);
    }

    public final MAssistantService getService() {
        // Yields null once the service has been garbage-collected.
        return (MAssistantService) serviceRef.get();
    }
}

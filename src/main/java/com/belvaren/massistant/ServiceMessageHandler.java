/*
 * Handler on the given looper that passes each message to the service's handleAction; message.obj
 * must hold an Intent, or the cast throws ClassCastException.
 */
package com.belvaren.massistant;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ServiceMessageHandler extends Handler {
    private MAssistantService service;

    public ServiceMessageHandler(MAssistantService serv, Looper looper) {
        super(looper);
        service = serv;
    }

    public final void handleMessage(Message message) {
        service.handleAction((Intent) message.obj);
    }
}

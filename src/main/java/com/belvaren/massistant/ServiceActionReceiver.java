/*
 * On any broadcast it receives, it asks the given assistant service to broadcast its widget
 * settings; the intent's action and extras are never read.
 */
package com.belvaren.massistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * По сигналу рассылает настройки виджетов.
 */
final class ServiceActionReceiver extends BroadcastReceiver {

	private MAssistantService service;

	ServiceActionReceiver(MAssistantService paramMAssistantService) {
        this.service = paramMAssistantService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.service.broadcastWidgetSettings();
    }
}

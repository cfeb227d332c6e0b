/*
 * Keeps SpeechDialog.service in step with the service binding and starts speech recognition only
 * once the service is connected, so findSkillResult later has a service to use.
 */
package com.belvaren.massistant.speech;

import com.belvaren.massistant.AssistantServiceBinder;
import com.belvaren.massistant.ServiceBindingCallback;

final class DialogServiceListener extends ServiceBindingCallback {

    private SpeechDialog dialog;

    DialogServiceListener(SpeechDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onDisconnected() {
        dialog.service = null;
    }

    @Override
    public final void onConnected(AssistantServiceBinder binder) {
        dialog.service = binder.getService();
        dialog.recognizer.start();
    }
}

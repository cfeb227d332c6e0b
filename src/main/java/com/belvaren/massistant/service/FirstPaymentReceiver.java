/*
 * Broadcast receiver that reschedules the profile service's email reminder push when the
 * first-payment action arrives.
 */
package com.belvaren.massistant.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FirstPaymentReceiver extends BroadcastReceiver {
    private ProfileService profileService;

    /* synthetic */ FirstPaymentReceiver(ProfileService service, byte b) {
        this(service);
    }

    private FirstPaymentReceiver(ProfileService service) {
        profileService = service;
    }

    public final void onReceive(Context context, Intent intent) {
        // Intents with any other action are ignored; getAction() is dereferenced directly, so the
        // intent is expected to carry an action.
        if (intent.getAction().equals("com.belvaren.massistant.service.ProfileService.FIRST_PAYMENT_INTENT_ACTION")) {
            profileService.emailRemainderPush.reschedule();
        }
    }
}

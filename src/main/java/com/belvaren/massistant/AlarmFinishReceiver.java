/*
 * On any broadcast it receives, whatever the intent holds, it tells the alarm activity it was
 * built with to refresh its time through updateTime.
 */
package com.belvaren.massistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AlarmFinishReceiver extends BroadcastReceiver {

    private AlarmActivity activity;
    
    AlarmFinishReceiver(AlarmActivity activity) {
    	super();
    	this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        activity.updateTime();
    }
}

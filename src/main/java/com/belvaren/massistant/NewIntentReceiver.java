/*
 * Broadcast receiver that hands every received intent to Main.onNewIntent, so broadcasts take the
 * same path as new intents.
 */
package com.belvaren.massistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NewIntentReceiver extends BroadcastReceiver
{
    private Main main;
    
    NewIntentReceiver(Main main)
    {
        this.main = main;
    }

    @Override
    public final void onReceive(Context context, Intent intent) 
    {
        main.onNewIntent(intent);
    }
}

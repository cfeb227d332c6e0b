/*
 * Broadcast receiver that closes Main's dialogs on its first broadcast only.
 */
package com.belvaren.massistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class OnceReceiver extends BroadcastReceiver
{
    private Main main;
    
    private boolean received = false;
    
    OnceReceiver(Main main)
    {
        this.main = main;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // The flag is set only after closeDialogs returns, so if that call throws, the next
        // broadcast tries again; after a success, this instance ignores later broadcasts.
        if (!received)
        {
            main.closeDialogs();
            
            received = true;
        }
    }
}

/*
 * Broadcast receiver that copies a skill name and a boolean from the intent extras into the dock
 * view's informed state.
 */
package com.belvaren.massistant;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SkillInfoReceiver extends BroadcastReceiver
{
    private Main main;
    
    private SkillInfoReceiver(Main main)
    {
        this.main = main;
    }

    /**
     * The byte argument is unused; this constructor only forwards to the private one.
     */
    SkillInfoReceiver(Main main, byte ignored)
    {
        this(main);
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        // Broadcasts that arrive before the dock view exists are dropped, not stored, and a
        // missing boolean extra counts as false.
        if (main.dockView != null)
        {
            final String skill = intent.getStringExtra("com.belvaren.massistant.extra.SKILL_NAME");
            
            final boolean informedValue = intent.getBooleanExtra("com.belvaren.massistant.extra.INFORMED_VALUE", false);
            
            main.dockView.setInformed(skill, informedValue);
        }
    }
}

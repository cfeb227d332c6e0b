/*
 * Click handler that stops the reaction gallery on the owning Main and then starts voice
 * recognition, in that order.
 */
package com.belvaren.massistant;

import android.view.View;

final class ActionClickListener implements View.OnClickListener
{
    private Main main;
    
    ActionClickListener(Main main)
    {
        this.main = main;
    }
    
    @Override
    public final void onClick(View v)
    {
        main.stopReactGallery();
        
        main.startVoiceRecognition();
    }
}

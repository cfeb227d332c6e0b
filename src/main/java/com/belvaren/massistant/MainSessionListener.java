/*
 * Service binding callback that keeps Main's assistantService field matched to the connection,
 * holding Main weakly. On connection it stores the binder's service, attaches it, reports it and
 * requests the first dialog. On disconnection it clears the field and closes dialogs.
 */
package com.belvaren.massistant;

import java.lang.ref.WeakReference;

final class MainSessionListener extends ServiceBindingCallback
{
    private final WeakReference mainRef;
    
    public MainSessionListener(Main mainRef)
    {
        this.mainRef = new WeakReference(mainRef);
    }
    
    @Override
    public final void onDisconnected()
    {
        final Main main = (Main) mainRef.get();
        
        if (main != null)
        {
            main.assistantService = null;
            
            main.closeDialogs();
        }
    }

    @Override
    public final void onConnected(AssistantServiceBinder binder)
    {
        final Main main = (Main)mainRef.get();
        
        if (main != null)
        {
            // A connection that arrives after Main is destroyed is ignored, so a destroyed Main
            // gets no service; disconnection has no such check.
            if (!main.destroyed)
            {
                main.assistantService = binder.getService();
                
                main.attachService(main.assistantService);
                
                Main.onServiceAttached(main);
                
                Main.requestInitialDialog(main);
            }
        }
    }

    @Override
    public final void onBound()
    {
        final Main main = (Main)mainRef.get();
        
        if (main != null)
        {
            Main.onServiceBound(main);
        }
    }
}

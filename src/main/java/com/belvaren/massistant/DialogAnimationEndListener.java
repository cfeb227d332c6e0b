/*
 * Animation end listener that reports the end to Main through Main.onAnimationEnded. It holds Main
 * only weakly, so a pending animation does not keep Main reachable, and it does nothing once Main
 * has been collected.
 */
package com.belvaren.massistant;

import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DialogAnimationEndListener extends com.belvaren.massistant.animation.AnimationEndListener
{
    private final WeakReference mainRef;
    
    /**
     * The byte argument is not used; this constructor only forwards to the private one.
     */
    DialogAnimationEndListener(Main main, byte ignored)
    {
        this(main);
    }
    
    private DialogAnimationEndListener(Main main)
    {
        mainRef = new WeakReference(main);
    }
    
    @Override
    public final void onAnimationEnd(Animation animation)
    {
        final Main main = (Main) mainRef.get();
        
        if (main != null)
        {
            Main.onAnimationEnded(main);
        }
    }
}

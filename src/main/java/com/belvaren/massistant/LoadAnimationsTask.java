/*
 * Runnable that prepares the alarm screen's girl view and starts a frame animator over a sequence
 * of animation codes. The level names come from levelCodes when the current animation is
 * downloaded, and from levelValues otherwise. Each name is looked up in the animation library, in
 * order. If any lookup fails, nothing is started and no animator is assigned.
 */
package com.belvaren.massistant;

import com.belvaren.massistant.animation.AnimationCode;
import com.belvaren.massistant.animation.AnimationLibrary;
import com.belvaren.massistant.animation.FrameAnimator;
import com.belvaren.massistant.service.AnimationService;

final class LoadAnimationsTask implements Runnable
{
    private AlarmStateListener owner;
    
    private AnimationService service;
    
    private AnimationLibrary animations;

    LoadAnimationsTask(AlarmStateListener owner, AnimationService service, AnimationLibrary animations)
    {
        this.owner = owner;
        this.service = service;
        this.animations = animations;
    }
    
    @Override
    public final void run()
    {
        AlarmActivity.prepareGirlView(owner.activity);
        
        final String[] levels;
        
        if (service.isCurrentAnimationDownloaded())
            levels = AlarmActivity.levelCodes;
        else
            levels = AlarmActivity.levelValues;

        // codes keeps the order of the level names, one entry per name. A null at any index ends
        // the run: with 4 names and the third missing, girlAnimator keeps whatever value it had
        // before.
        final AnimationCode[] codes = new AnimationCode[levels.length];

        for (int i = 0; i < levels.length; i++)
        {
            codes[i] = animations.getAnimation(levels[i]);

            if (codes[i] == null)
            {
                return;
            }
        }

        owner.activity.girlAnimator = new FrameAnimator(codes, owner.activity.girlView);
        owner.activity.girlAnimator.start();
    }
}

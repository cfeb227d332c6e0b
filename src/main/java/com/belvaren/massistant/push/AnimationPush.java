package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.AnimationService;

/**
 * Reminds that the current assistant lacks some of its animations (an update of the suite is due).
 */
public class AnimationPush extends Push {
    private final AnimationService animations;

    public AnimationPush(AnimationService module, MAssistantService service) {
        super(module, service, R.raw.animation_push);
        animations = module;
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ANIMATION_PUSH";
    }

    @Override
    public final int getRawResId() {
        return R.raw.animation_push;
    }

    @Override
    public final void refresh() {
        if (!animations.isCurrentAnimationComplete()) {
            showCurrentDialog();
        }
    }
}

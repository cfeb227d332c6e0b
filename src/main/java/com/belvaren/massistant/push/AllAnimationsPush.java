package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.AnimationService;

/**
 * Tells that the animations of the current assistant have all been downloaded. AnimationService
 * marks it informed once they are there at start.
 */
public class AllAnimationsPush extends Push {

    public AllAnimationsPush(AnimationService module, MAssistantService service) {
        super(module, service, R.raw.all_animations_push);
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ALL_ANIMATIONS_PUSH";
    }

    @Override
    public final int getRawResId() {
        return R.raw.all_animations_push;
    }

    /**
     * The dialog the services push offers while this push is not informed (ServiceManager).
     */
    @Override
    public final String getTitle() {
        return "all_animations_push_connect.\u041f";
    }

    /**
     * Posted at once, when the download of the current animations has completed.
     */
    public final void send() {
        showCurrentDialog();
    }

    @Override
    public final void refresh() {
        showCurrentDialog();
    }
}

package com.belvaren.massistant.service.download;

import android.os.Message;

import com.belvaren.massistant.api.ApiException2;
import com.belvaren.massistant.api.ServerErrorException;
import com.belvaren.massistant.animation.config.AnimationLoader;

/**
 * Loads available for given request animation packages.
 */
final class AnimationConfigLoader implements Runnable
{
    private AnimationDownloadTask animationTask;

    AnimationConfigLoader(AnimationDownloadTask animationTask) {
        this.animationTask = animationTask;
    }

    @Override
    public final void run() {
        boolean serverErrorMessage = false;
        try {
            animationTask.animationInfo = AnimationLoader.fetchAnimations(this.animationTask.context,
                    this.animationTask.source);
        } catch (ApiException2 e) {
            serverErrorMessage = e instanceof ServerErrorException;
        }
        Message m = new Message();
        m.what = 2;
        m.obj = serverErrorMessage;
        if (animationTask.handler != null) {
            animationTask.handler.sendMessage(m);
        }
    }
}

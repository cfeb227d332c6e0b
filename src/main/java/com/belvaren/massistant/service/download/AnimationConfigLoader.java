/*
 * Fetches the animation configuration for the owning task's request on the task's download thread.
 * It reports back to the task's handler with message 2, whose payload is a Boolean that is true
 * only when the request failed with a server error.
 */
package com.belvaren.massistant.service.download;

import android.os.Message;

import com.belvaren.massistant.api.ApiRequestException;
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
        boolean serverError = false;
        try {
            animationTask.animationInfo = AnimationLoader.fetchAnimations(this.animationTask.context,
                    this.animationTask.source);
        } catch (ApiRequestException e) {
            // Other request failures leave animationInfo as it was and report false, the same flag
            // a success sends.
            serverError = e instanceof ServerErrorException;
        }
        Message message = new Message();
        message.what = 2;
        message.obj = serverError;
        if (animationTask.handler != null) {
            animationTask.handler.sendMessage(message);
        }
    }
}

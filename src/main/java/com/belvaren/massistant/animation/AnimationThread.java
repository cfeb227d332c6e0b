/*
 * Runs a Looper thread that builds the AnimationPlayer on itself and hands it over through
 * ThreadCallback before looping. Views are held weakly until run, so one collected by then reaches
 * the player as null.
 */
package com.belvaren.massistant.animation;

import android.os.Looper;
import android.view.View;

import com.belvaren.massistant.d.SpeechStateMachine;

import java.lang.ref.WeakReference;

final class AnimationThread extends Thread {
    private final AnimationLibrary animationSet;
    private final SpeechStateMachine settings;
    private float scale;
    private ThreadCallback callback;
    private WeakReference girlViewRef;
    private WeakReference viewRef;

    public AnimationThread(View output, GirlView animationView, AnimationLibrary animationSet, float scale, SpeechStateMachine settings, ThreadCallback callback) {
        this.callback = callback;
        this.animationSet = animationSet;
        this.scale = scale;
        this.settings = settings;
        girlViewRef = new WeakReference(animationView);
        viewRef = new WeakReference(output);
        setName("AnimationThread");
    }

    @Override
    final public void run() {
        // Must come before the player is built, because the player is used as an Android Handler
        // and needs this thread's Looper.
        Looper.prepare();
        GirlView animationView = (GirlView) girlViewRef.get();
        View output = (View) viewRef.get();
        AnimationPlayer handler = new AnimationPlayer(
                output, animationView, animationSet, scale, settings
        );
        // onReady runs on this thread before loop starts; messages it sends are handled once loop
        // runs.
        if (callback != null) callback.onReady(handler);
        Looper.loop();
    }
}

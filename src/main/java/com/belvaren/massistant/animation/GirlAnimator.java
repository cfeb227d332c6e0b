/*
 * Bridges the service and an AnimationPlayer that runs on its own thread. Codes gather in
 * pendingCodes and reach the player as Android messages identified by their what value; most
 * methods do nothing while handler is null, that is, before the thread reports ready or after
 * release. start3 and restart launch an AnimationThread whose HandlerReadyCallback sets handler
 * and then queues wait codes or restores the snapshot taken by saveState. The animation set is
 * fetched lazily from the animations service and replaced when onAnimationChanged fires.
 */
package com.belvaren.massistant.animation;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.service.AnimationChangeListener;
import com.belvaren.massistant.service.AnimationService;
import com.belvaren.massistant.d.SpeechStateMachine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that controls the interactions between the {@link MAssistantService} and the animations shown.
 */
public class GirlAnimator implements AnimationHost, AnimationChangeListener {
    public static final String TAG = GirlAnimator.class.getSimpleName();
    /**
     * Codes dropped by queueCodes and never sent to the player.
     */
    private static final Set IGNORED_CODES;

    static {
        Set codes = new HashSet();
        codes.add("7");
        codes.add("9");
        codes.add("11");
        codes.add("13");
        codes.add("30");
        codes.add("31");
        IGNORED_CODES = Collections.unmodifiableSet(codes);
    }

    private final GirlView girlView;

    /** The view that runnables are posted to. */
    final View view;

    /** The speech state machine. */
    private final SpeechStateMachine settings;

    /** The service which provides animation libraries */
    private MAssistantService service;

    final List pendingCodes = new ArrayList();
    /**
     * Whether this is registered as an animation listener; release resets it so
     * HandlerReadyCallback registers again.
     */
    boolean attached = false;
    AnimationPlayer handler;
    /**
     * Set by saveState and consumed once by HandlerReadyCallback.
     */
    PlayerSnapshot savedState;

    /** The scale to make the animations. */
    private final float scale;

    /** The animation set to use. */
    private AnimationLibrary animationSet;

    /** The context. **/
    private final Context context;

    final Runnable sendPendingRunnable = new SendPendingRunnable(this);
    final Runnable collectWaitRunnable = new CollectWaitCodesRunnable(this);

    public GirlAnimator(View output, GirlView animationView, MAssistantService service, SpeechStateMachine settings) {
        this.girlView = animationView;
        this.view = output;
        this.settings = settings;
        this.service = service;
        context = animationView.getContext();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        // Two thirds of the display width over 100: a 1080 px wide display gives 2 * 1080 / 3 /
        // 100 = 7.2.
        scale = 2f * d.getWidth() / 3f / 100f;
        // If the service is missing now, registration is tried again when the player reports
        // ready.
        attachToService();
    }

    final void attachToService() {
        AnimationService as = getAnimationService();
        if (as != null) {
            as.addAnimationListener(this);
            attached = true;
        }
    }

    private AnimationService getAnimationService() {
        if (service == null)
            return null;
        return (AnimationService) service.findService("animations");
    }

    @Override
    public final boolean start3() {
        // Returns false without starting a thread when no set is available. handler is only set
        // later, from the new thread, so calls right after this return do nothing.
        AnimationLibrary lib = getAnimationSet();
        if (lib == null)
            return false;
        AnimationThread thread = new AnimationThread(view, girlView, lib, scale, settings, new HandlerReadyCallback(this));
        thread.start();
        return true;
    }

    @Override
    public final void queueCodes(List pendingAnimations) {
        if (pendingAnimations == null || pendingAnimations.isEmpty())
            return;
        Iterator iterator = pendingAnimations.iterator();
        while (iterator.hasNext()) {
            String code = (String) iterator.next();
            if (!IGNORED_CODES.contains(code))
                pendingCodes.add(code);
        }
    }

    @Override
    public final void flushQueue() {
        if (handler == null) {
            return;
        }
        if (!pendingCodes.isEmpty()) {
            // Message 3 carries the whole batch as a string array under codes; the queue is
            // cleared first, so codes added later go in the next batch.
            Message msg = Message.obtain(handler, 3);
            Bundle args = msg.getData();
            args.putStringArray("codes", (String[]) pendingCodes.toArray(
                    new String[pendingCodes.size()]
            ));
            pendingCodes.clear();
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void queueWaitCodes() {
        if (handler != null) {
            // Chooses wait-notepad when the last pending code's animation is a notepad, or when
            // nothing is pending and the player's current animation is a notepad; otherwise wait.
            // The codes are only appended to pendingCodes, and flushQueue must run to send them.
            String wait = "wait";
            if (pendingCodes.size() > 0 && AnimationPlayer.isNotepad(
                    getAnimationSet().getAnimation((String) pendingCodes.get(
                            pendingCodes.size() - 1
                    ))
            ))
                wait = "wait-notepad";
            else
            if (pendingCodes.isEmpty() && handler.isNotepadCurrent())
                wait = "wait-notepad";
            List animations = getAnimationSet().getCodes(wait);
            if (animations == null || animations.isEmpty()) {
            } else
                pendingCodes.addAll(animations);
        }
    }

    @Override
    public final void sendCodeEvent(String code) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 4);
            msg.getData().putString("code", code);
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void queueAnimationsFor(String label) {
        // Expects handler and animationSet to be set. The label's codes are copied and sent
        // together in one message 14 under the key code.
        List codes = new ArrayList(animationSet.getCodes(label));
        if (!codes.isEmpty()) {
            Message msg = Message.obtain(handler, 14);
            msg.getData().putStringArrayList("code", (ArrayList<String>)codes);
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void attachView(View gifAttachmentReceiver) {
        if (handler != null)
            handler.setHostView(gifAttachmentReceiver);
    }

    @Override
    public final synchronized void release() {
        if (handler == null) {
            return;
        }
        // Queued messages 1 to 7 are dropped so no pending work runs, then message 10 goes last.
        // handler is nulled so later calls do nothing, and the listener is unregistered.
        // Synchronized with onAnimationChanged, so a library change cannot reach a player being
        // released.
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(4);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
        handler.detachCallbacks();
        handler.sendEmptyMessage(10);
        handler = null;
        AnimationService as = getAnimationService();
        if (as != null) {
            as.removeAnimationListener(this);
            attached = false;
        }
    }

    @Override
    public final void saveState() {
        // Clearing the set makes the next getAnimationSet fetch the current one. The snapshot is
        // taken before release, because release nulls handler.
        animationSet = null;
        if (handler != null) {
            savedState = handler.snapshot();
            release();
        }
    }

    @Override
    public final void restart() {
        if (handler != null) {
            release();
        }
        // A new player restores savedState when one exists, otherwise it starts fresh.
        AnimationThread thread = new AnimationThread(view, girlView, getAnimationSet(), scale, settings, new HandlerReadyCallback(this));
        thread.start();
    }

    @Override
    public final Map getGestureMap() {
        return handler == null ? null : handler.getFrameMap();
    }

    @Override
    public final Map getRegionMap() {
        return handler == null ? null : handler.getIndexMap();
    }

    @Override
    public final void scrollBy(Direction direction, int scrollY) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 5);
            Bundle args = msg.getData();
            args.putInt("distance", scrollY);
            // The increment is -1 for LEFT and 1 for RIGHT, sent with the distance in message 5.
            args.putInt("increment", direction.increment);
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void playCode(String code) {
        if (handler != null) {
            Message msg = Message.obtain(handler, 6);
            msg.getData().putString("code", code);
            handler.sendMessage(msg);
        }
    }

    @Override
    public final void resetScene() {
        if (handler != null)
            handler.sendMessage(Message.obtain(handler, 7));
    }

    @Override
    public final float getScale() {
        return scale;
    }

    @Override
    public final boolean isReady() {
        // False until a player exists; then the player's isRotating decides.
        return handler == null ? false : handler.isRotating();
    }

    @Override
    public final AnimationLibrary getAnimationSet() {
        // Fetched on first use; it stays null while the service is missing, and the fetch is tried
        // again on the next call.
        if (animationSet == null) {
            AnimationService as = getAnimationService();
            if (as != null) {
                animationSet = as.getCurrentAnimation();
            }
        }
        return animationSet;
    }

    @Override
    public final void clearQueue() {
        // The local queue is cleared at once, and message 9 tells the player to clear its side.
        pendingCodes.clear();
        if (handler != null)
            handler.sendEmptyMessage(9);
    }

    @Override
    public final synchronized void onAnimationChanged(final AnimationLibrary set) {
        // The set is kept for the next start; a live player receives it at once through
        // setLibrary.
        animationSet = set;
        if (handler != null) {
            String tag = TAG;
            handler.setLibrary(animationSet);
        } else {
        }
    }

    @Override
    public final void performCode(final String code) {
        // Called directly on the caller's thread, not sent as a message.
        if (handler != null)
            handler.addSkippedCode(code);
    }

    @Override
    public final void finishAnimation() {
        if (handler != null)
            handler.clearSkippedCodes();
    }

    @Override
    public final boolean isRunning() {
        // True only once a player has reported ready, not merely after a thread was started.
        return handler != null;
    }
}

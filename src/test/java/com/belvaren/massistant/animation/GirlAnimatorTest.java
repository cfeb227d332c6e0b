package com.belvaren.massistant.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.belvaren.massistant.d.SpeechStateMachine;

import java.io.File;
import java.io.StringReader;
import java.time.Duration;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The bundled set plays: frames of the wait code, the speak code looping while speech runs, and
 * the animations of a tap on the head and of a swipe. The placeholder frames of each code have
 * their own colour.
 */
@RunWith(RobolectricTestRunner.class)
public class GirlAnimatorTest {
    private static final int WAIT = 0xff00897b, SPEAK = 0xfff57c00, HEAD = 0xffd81b60, SWIPE = 0xff5e35b1;

    private GirlView girl;
    private GirlAnimator animator;
    private ShadowLooper player;

    @Before
    public void start() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Context context = activity.getApplicationContext();
        // what AnimationService makes for the bundled set (configuration -1)
        AnimationTypeSet set = AnimationTypeSet.openFromAssets(context, "spoony/animationTypes.xml",
                new File(context.getFilesDir(), "-1/animationTypes.xml").getPath(),
                new File(context.getFilesDir(), "animations/-1").getPath(), "spoony", true);
        AnimationLibrary library = new AnimationLibrary(context, set,
                new AnimationLoader(context, "animations/AnimationAttributeSet.xml"));
        girl = new GirlView(activity, null);
        activity.setContentView(girl);
        animator = new GirlAnimator(girl, girl, null, new SpeechStateMachine());
        animator.onAnimationChanged(library);
        assertTrue(animator.start3());
        for (int i = 0; i < 500 && animator.handler == null; i++) {
            Thread.sleep(10);
        }
        player = shadowOf(animator.handler.getLooper());
        player.idle(); // the thread is past its start, which posted the gathering of the wait codes
        shadowOf(Looper.getMainLooper()).idle();
        animator.flushQueue();
        player.idle();
    }

    @After
    public void stop() {
        animator.release();
    }

    @Test
    public void waitsSpeaksAndAnswersGestures() {
        Bitmap first = tick();
        assertEquals(WAIT, colour());
        assertNotSame(first, tick());

        // a phrase with a speaking code; speech marks the speak codes as playing until it ends
        animator.queueCodes(Arrays.asList("2"));
        for (String code : animator.getAnimationSet().getCodes("speak")) {
            animator.performCode(code);
        }
        animator.queueWaitCodes();
        animator.flushQueue();
        ticks(6);
        assertEquals(SPEAK, colour());
        ticks(30);
        assertEquals(SPEAK, colour());
        animator.finishAnimation();
        ticks(7);
        assertEquals(WAIT, colour());

        // a tap on a head cell, found as TapRegionRunnable does
        Region region = (Region) animator.getGestureMap().get(5 + 10 * 1);
        GestureAnimation touch = (GestureAnimation) animator.getRegionMap().get(Gesture.TOUCH);
        animator.sendCodeEvent(touch.getCode(region.getName()));
        ticks(4); // the two frames already decoded are shown first
        assertEquals(HEAD, colour());

        GestureAnimation swipe = (GestureAnimation) animator.getRegionMap().get(Gesture.SWIPE_LEFT);
        animator.queueAnimationsFor(swipe.getAnimations("all"));
        ticks(4);
        assertEquals(SWIPE, colour());
    }

    @Test
    public void aGestureOfNoKnownNameLeavesTheSequencesTheirAnimations() throws Exception {
        AnimationLoader loader = new AnimationLoader(girl.getContext(), "animations/none.xml");
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(new AnimationSetXmlHandler(loader, (byte) 0));
        reader.parse(new InputSource(new StringReader("<AnimationAttributeSet><Gestures>"
                + "<Gesture name=\"PINCH\"><Animation type=\"3\"/></Gesture></Gestures><AnimationSequences>"
                + "<AnimationSequence name=\"wait\"><Animation type=\"1\"/></AnimationSequence>"
                + "</AnimationSequences></AnimationAttributeSet>")));
        assertEquals(Arrays.asList("1"), loader.getSequences().get("wait"));
    }

    /** Plays on to the next frame shown (one every 75 ms). */
    private Bitmap tick() {
        Bitmap shown = girl.bitmap;
        for (int i = 0; i < 10 && girl.bitmap == shown; i++) {
            player.idleFor(Duration.ofMillis(25));
        }
        return girl.bitmap;
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            tick();
        }
    }

    private int colour() {
        return girl.bitmap.getPixel(60, 140);
    }
}

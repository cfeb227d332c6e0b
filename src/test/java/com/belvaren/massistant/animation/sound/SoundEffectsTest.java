package com.belvaren.massistant.animation.sound;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** A type named in the set's sound mapping plays its sound when the player announces it. */
@RunWith(RobolectricTestRunner.class)
public class SoundEffectsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void mappedTypePlaysItsSoundWhenItStarts() throws IOException {
        File config = folder.newFolder("config");
        File animations = folder.newFolder("animations");
        write(new File(config, "mapping.xml"), "<Sounds><Sound animation=\"3\" filename=\"oj.ogg\"/></Sounds>");
        new File(animations, "sounds").mkdirs();
        write(new File(animations, "sounds/oj.ogg"), "ogg");

        SoundEffects effects = SoundEffects.createFromDirectory(config.getPath(), animations.getPath(), context);
        effects.register(context);
        ShadowSoundPool pool = shadowOf(effects.soundPool);
        String sound = animations.getPath() + "/sounds/oj.ogg";

        announce("1");
        assertFalse(pool.wasPathPlayed(sound));
        announce("3");
        assertTrue(pool.wasPathPlayed(sound));

        pool.clearPlayed();
        effects.stop(context);
        announce("3");
        assertFalse(pool.wasPathPlayed(sound));
    }

    @Test
    public void soundsThatANewSetBringsPlayAfterASetWithoutSounds() throws IOException {
        File config = folder.newFolder("config");
        File animations = folder.newFolder("animations");
        write(new File(config, "mapping.xml"), "<Sounds/>");
        new File(animations, "sounds").mkdirs();
        write(new File(animations, "sounds/mapping.xml"), "<Sounds><Sound animation=\"3\" filename=\"oj.ogg\"/></Sounds>");
        write(new File(animations, "sounds/oj.ogg"), "ogg");

        SoundEffects effects = SoundEffects.createFromDirectory(config.getPath(), animations.getPath(), context);
        effects.updateSounds(context, animations.getPath(), config.getPath());
        effects.register(context);
        announce("3");
        assertTrue(shadowOf(effects.soundPool).wasPathPlayed(animations.getPath() + "/sounds/oj.ogg"));
    }

    private void announce(String code) {
        context.sendBroadcast(new Intent("com.belvaren.massistant.animation.ANIMATION_TYPE_CHANGED")
                .setPackage(context.getPackageName())
                .putExtra("com.belvaren.massistant.animation.NEW_TYPE", code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void write(File file, String text) throws IOException {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}

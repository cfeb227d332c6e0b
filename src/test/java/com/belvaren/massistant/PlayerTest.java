package com.belvaren.massistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.belvaren.massistant.skills.DirectorySkill;
import com.belvaren.massistant.skills.SkillManager;
import com.belvaren.massistant.skills.TestSkills;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/** A dialog's startPlayback and stopPlayback, played by MediaPlayerService. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private static final String RADIO = TestSkills.dialog("radio", "<Machine Name=\"radio\" Idle=\"START\">"
            + "<State Name=\"START\" Label=\"Что включить?\">"
            + "<React Event=\"Радио\" Tr=\"START\" Action=\"startPlayback\" ActionParams=\"http://127.0.0.1:9/radio.mp3\"/>"
            + "<React Event=\"Дождь\" Tr=\"START\" Action=\"startPlayback\" ActionParams=\"media:/radio/sounds/rain.mp3\"/>"
            + "<React Event=\"Тихо\" Tr=\"START\" Action=\"stopPlayback\"/></State></Machine>");

    private final Application app = RuntimeEnvironment.getApplication();
    private MediaPlayerService player;

    /** Android hands the intents the app started to the player service. */
    private void deliver() {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if ("com.belvaren.massistant.START_ACTION".equals(intent.getAction())
                    || "com.belvaren.massistant.STOP_ACTION".equals(intent.getAction())) {
                player.onStartCommand(intent, 0, 1);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private DataSource source() throws Exception {
        Field field = MediaPlayerService.class.getDeclaredField("player");
        field.setAccessible(true);
        return shadowOf((MediaPlayer) field.get(player)).getDataSource();
    }

    @Test
    public void startPlaybackPlaysAStreamAndASkillsMediaFileAndStopPlaybackStops() throws Exception {
        TestSkills.zip(new File(TestSkills.root(app), "radio.zip"), "radio", RADIO);
        MAssistantService service = RunningService.start();
        player = (MediaPlayerService) RunningService.field(service.findService("player"), "playerService");
        assertNotNull(service.getDialogByName("radio"));
        File rain = new File(((DirectorySkill) SkillManager.getInstance(app).getSkill("radio")).getDirectory(), "sounds/rain.mp3");
        TestProducts.write(rain, "ogg");
        String stream = "http://127.0.0.1:9/radio.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(rain).toString()), new ShadowMediaPlayer.MediaInfo(3000, 0));

        RunningService.Dialog radio = new RunningService.Dialog(service, "radio").start(null);
        radio.press("Радио");
        deliver();
        assertEquals("playing", player.getState());
        assertEquals(DataSource.toDataSource(stream), source());

        radio.press("Дождь");
        deliver();
        assertEquals("playing", player.getState());
        assertEquals(DataSource.toDataSource(Uri.fromFile(rain).toString()), source());

        radio.press("Тихо");
        deliver();
        assertEquals("stopped", player.getState());
        assertEquals("stopped", service.findService("player").getProperty("status"));
    }
}

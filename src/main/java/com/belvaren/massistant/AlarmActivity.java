package com.belvaren.massistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.belvaren.massistant.alarm.AlarmContent;
import com.belvaren.massistant.alarm.AlarmType;
import com.belvaren.massistant.alarm.AlarmView;
import com.belvaren.massistant.animation.FrameAnimator;
import com.belvaren.massistant.animation.GirlView;

import java.util.Date;

/**
 * The ringing alarm (started by AlarmClockPush with "push_name", "alarm_type" and "ringtone"):
 * the time, the message shown and spoken, the character, the sound ramped up on the alarm stream
 * and vibration. Snooze and cancel go back to the "alarmClock" module as broadcasts; with no
 * answer for a minute it snoozes by itself.
 */
public class AlarmActivity extends Activity {
    /** The character's codes on this screen: speaking, then waiting. */
    static String[] levelCodes = {"2", "1"};
    static String[] levelValues = {"2", "1"};

    private static final long AUTO_SNOOZE_DELAY = 60 * 1000L;

    final Handler handler = new Handler();
    MAssistantService service;
    String pushName;
    TextView messageView;
    private TextView timeView;
    GirlView girlView;
    FrameAnimator girlAnimator;
    AudioManager audioManager;
    int savedMusicVolume = -1;
    int savedAlarmVolume = -1;
    /** The step of the volume ramp, 1 to 15. */
    int savedStreamVolume;
    int maxAlarmVolume;
    Uri signalUri;
    Vibrator vibrator;
    final Runnable updateTimeTask = new VolumeRampRunnable(this);
    /** Posted once the message is spoken: the sound starts, then the vibration. */
    final Runnable snoozeTask = new AlarmCountdownRunnable(this);
    final Runnable dismissTask = new VibrateRunnable(this);
    private final Runnable autoSnoozeTask = new AutoSnoozeRunnable(this);
    private final ServiceBindingCallback connection = new AlarmStateListener(this);
    private final AlarmFinishReceiver timeReceiver = new AlarmFinishReceiver(this);
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.alarm);
        timeView = (TextView) findViewById(R.id.alarmTime);
        messageView = (TextView) findViewById(R.id.alarmMessage);
        girlView = (GirlView) findViewById(R.id.girlView);
        Intent intent = getIntent();
        pushName = intent.getStringExtra("push_name");
        signalUri = intent.getParcelableExtra("ringtone");
        String type = intent.getStringExtra("alarm_type");
        AlarmView buttons = AlarmContent.createView(type == null ? AlarmType.TWO_BUTTONS : AlarmType.valueOf(type), this);
        buttons.setListener(new AlarmActionListener(this));
        ((ViewGroup) findViewById(R.id.alarmButtons)).addView(buttons.createView());

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxAlarmVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        updateTime();
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        MAssistantService.start2(this);
        MAssistantService.bindConnection(this, connection);
        handler.postDelayed(autoSnoozeTask, AUTO_SNOOZE_DELAY);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        vibrator.cancel();
        if (savedMusicVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedMusicVolume, 0);
        }
        if (savedAlarmVolume >= 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, savedAlarmVolume, 0);
        }
        if (girlAnimator != null) {
            girlAnimator.requestStop();
        }
        unregisterReceiver(timeReceiver);
        MAssistantService.unbindConnection(this, connection);
        super.onDestroy();
    }

    /** The character comes on screen for the animation about to start; an earlier one stops. */
    static void prepareGirlView(AlarmActivity activity) {
        if (activity.girlAnimator != null) {
            activity.girlAnimator.requestStop();
        }
        activity.girlView.setVisibility(View.VISIBLE);
    }

    /** The user's answer: snooze or cancel goes to the module with the alarm's name. */
    final void sendDismissBroadcast(String action) {
        sendBroadcast(new Intent(action).putExtra("push_name", pushName));
        finish();
    }

    /** An answer not given by the user; none once the screen is closing. */
    final void dismissWithAction(String action) {
        if (!isFinishing()) {
            sendDismissBroadcast(action);
        }
    }

    /**
     * Plays the alarm's sound (the default alarm sound without one) looping on the alarm stream,
     * silent until the ramp raises it; false if it cannot be played.
     */
    final boolean startSignal(Uri uri) {
        try {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setDataSource(this, uri != null ? uri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            player.setLooping(true);
            player.prepare();
            savedAlarmVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
            audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
            player.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    final void updateTime() {
        timeView.setText(DateFormat.getTimeFormat(this).format(new Date()));
    }
}

package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.PowerManager;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.alarm.AlarmType;
import com.belvaren.massistant.push.AlarmClockPush;
import com.belvaren.massistant.push.AlarmClockUpdater;
import com.belvaren.massistant.registry.RegistryManager;
import com.belvaren.massistant.service.alarm.AlarmResult;
import com.belvaren.massistant.service.alarm.AlarmResultCallback;
import com.belvaren.massistant.service.alarm.DayOfWeekCallback;
import com.belvaren.massistant.util.TaskCallback;

import java.util.Arrays;
import java.util.List;

/**
 * Module "alarmClock": two alarms, the alarm clock (alarm_clock_push1) and the reminder
 * (alarm_clock_push2), each an AlarmClockPush ringing at its time on its week days. The dialogs
 * pick one ("select"), then set it: "alarm.&lt;property&gt;" is the picked alarm's property,
 * "&lt;push name&gt;.&lt;property&gt;" a named one's; "pickDays" and "pickSound" show the pickers
 * and wait for their answer. The ringing screen's snooze and cancel come back as broadcasts.
 */
public class AlarmClockService extends ServiceAdapter {

	/** A snooze rings again after ten minutes. */
	private static final long SNOOZE_DELAY = 10 * 60 * 1000L;

	/** Between a ring and its cancel: the push to reschedule then waits in pendingListener. */
	boolean alarmActive;
	AlarmFinishedListener pendingListener;
	/** The alarm the dialog sets. */
	AlarmClockPush alarmPush;
	final DayOfWeekCallback weekDays = new AlarmListener(this);
	final AlarmResultCallback dayPickerCallback = new AlarmClockServiceListener(this);

	private final List pushes;
	private final BroadcastReceiver actionReceiver = new AlarmActionReceiver(this, (byte) 0);
	private final PowerManager.WakeLock wakeLock;
	private final Object pickLock = new Object();
	private AlarmResult pickResult;
	private TaskCallback pickCallback;

	public AlarmClockService(MAssistantService service) {
		super(service);
		AlarmClockController controller = new AlarmClockController(this);
		pushes = Arrays.asList(new AlarmClockPush[] {
				new AlarmClockPush(this, service, controller, R.raw.alarm_clock_push1, R.string.alarm_push1_default_title,
						AlarmType.SLIDER),
				new AlarmClockPush(this, service, controller, R.raw.alarm_clock_push2, R.string.alarm_push2_default_title,
						AlarmType.TWO_BUTTONS)});
		alarmPush = (AlarmClockPush) pushes.get(0);
		wakeLock = ((PowerManager) service.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getName());
		for (Object push : pushes) {
			RegistryManager.getInstance(service).addRegistry((AlarmClockPush) push);
		}
	}

	@Override
	public void onCreate() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.belvaren.massistant.ACTION_CANCEL");
		filter.addAction("com.belvaren.massistant.ACTION_SNOOZE");
		filter.addAction("com.belvaren.massistant.ACTION_AUTO_SNOOZE");
		registerReceiver2(actionReceiver, filter);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver2(actionReceiver);
		releaseAlarm();
		super.onDestroy();
	}

	@Override
	public final String getName() {
		return "alarmClock";
	}

	@Override
	public final String getTitle() {
		return "alarm_clock_connect.\u041f";
	}

	@Override
	public final List getTasks() {
		return pushes;
	}

	private AlarmClockPush findPush(String name) {
		if ("alarm".equals(name)) {
			return alarmPush;
		}
		for (Object push : pushes) {
			if (((AlarmClockPush) push).getName().equals(name)) {
				return (AlarmClockPush) push;
			}
		}
		return null;
	}

	@Override
	public final Object getProperty(String name) {
		int dot = name.indexOf('.');
		AlarmClockPush push = dot < 0 ? null : findPush(name.substring(0, dot));
		if (push == null) {
			return super.getProperty(name);
		}
		String property = name.substring(dot + 1);
		return "title".equals(property) ? push.getTitle() : push.getProperty(property);
	}

	@Override
	public final void setProperty(String name, Object value) {
		int dot = name.indexOf('.');
		AlarmClockPush push = dot < 0 ? null : findPush(name.substring(0, dot));
		if (push == null) {
			super.setProperty(name, value);
		} else {
			push.setProperty(name.substring(dot + 1), value);
		}
	}

	@Override
	public final Object invoke(Activity activity, String command, Object argument) {
		if ("select".equals(command)) {
			AlarmClockPush push = findPush(String.valueOf(argument));
			if (push != null) {
				alarmPush = push;
			}
			return push != null;
		} else if ("pickDays".equals(command)) {
			return pick(activity, new ShowDayPickerTask(this, activity), "days");
		} else if ("pickSound".equals(command)) {
			return pick(activity, new OpenSoundPickerTask(this, activity), "ringtone");
		}
		return super.invoke(activity, command, argument);
	}

	/**
	 * Shows a picker on the UI thread and waits for its answer, so it must not run there. An OK
	 * sends the alarm's changed setting (key) to the registry.
	 */
	private AlarmResult pick(Activity activity, Runnable picker, String key) {
		if (activity == null) {
			return AlarmResult.CANCELED;
		}
		synchronized (pickLock) {
			pickResult = null;
			pickCallback = new AlarmClockUpdater(alarmPush, key);
			activity.runOnUiThread(picker);
			try {
				while (pickResult == null) {
					pickLock.wait();
				}
			} catch (InterruptedException e) {
				return AlarmResult.CANCELED;
			}
			return pickResult;
		}
	}

	/** The day picker's answer; the days themselves came through weekDays. */
	final void handleResult(AlarmResult result) {
		setPickResult(result);
	}

	/** A picker's answer: the waiting command goes on with it. */
	public final void setPickResult(AlarmResult result) {
		synchronized (pickLock) {
			if (result == AlarmResult.OK && pickCallback != null) {
				pickCallback.onComplete();
			}
			pickCallback = null;
			pickResult = result;
			pickLock.notifyAll();
		}
	}

	public final void setRingtone(String title, Uri uri) {
		alarmPush.setRingtone(uri);
	}

	/** An alarm rings: the device stays awake until it is answered. */
	public final void startAlarm() {
		alarmActive = true;
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	/** Snoozed: the alarm rings again later, the device may sleep till then. */
	final void snoozeAlarm(String name, boolean auto) {
		AlarmClockPush push = findPush(name);
		if (push != null) {
			push.scheduleAt(System.currentTimeMillis() + SNOOZE_DELAY);
		}
		releaseAlarm();
	}

	final void cancelAlarm(String name) {
		completeAlarm();
	}

	/** The ringing is over; a second later the alarm that rang is set for its next day. */
	final void completeAlarm() {
		stopAlarm();
		releaseAlarm();
		new Thread(new ClearCallbackTask(this)).start();
	}

	final void stopAlarm() {
		alarmActive = false;
	}

	final void releaseAlarm() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}

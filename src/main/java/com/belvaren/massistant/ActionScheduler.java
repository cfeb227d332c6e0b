/*
 * Stores one wake-up time per action key in a private "scheduler" preferences file and keeps one
 * AlarmManager alarm armed for the earliest of them. schedule and cancel change the stored times
 * and the in-memory trigger map, then updateNextAlarm picks the smallest time, arms the alarm and
 * records that key under activeAction. onAlarmFired accepts only the armed key, removes that
 * entry, re-arms for the next one and runs the trigger on its own thread. The public methods are
 * synchronized on the singleton, so their preference edits do not interleave.
 */
package com.belvaren.massistant;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvaren.massistant.service.trigger.ActionTrigger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ActionScheduler {
	
	/**
	 * Volatile so that the double-checked read in getInstance sees a fully built object.
	 */
	private static volatile ActionScheduler instance;
	private static final String TAG = ActionScheduler.class.getSimpleName();
	/**
	 * Reserved key holding the key of the action whose alarm is armed; updateNextAlarm skips it
	 * when looking for times.
	 */
	private static final String ACTIVE_ACTION_KEY = "activeAction";
	
	private SharedPreferences preferences;
	private AlarmManager alarmManager;
	private Context context;

	/**
	 * Maps action key to its ActionTrigger. It lives only in memory, unlike the stored times, so a
	 * stored time can fire with no trigger here, and onAlarmFired then drops it without running
	 * anything.
	 */
	private Map scheduled;
	
	
	/**
	 * Only the first caller's context is used; later calls get the same instance whatever context
	 * they pass.
	 */
	public static ActionScheduler getInstance(Context context) {
		if (instance == null) {
			synchronized (ActionScheduler.class) {
				if (instance == null) {
					instance = new ActionScheduler(context);
				}
			}
		}
		return instance;
	}

	private ActionScheduler(Context context) {
		this.context = context.getApplicationContext();
		this.preferences = this.context.getSharedPreferences("scheduler", Context.MODE_PRIVATE);
		this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		this.scheduled = new HashMap();
	}
	
	/**
	 * Scheduling a key again replaces both its stored time and its trigger.
	 */
	public synchronized final void schedule(ActionTrigger action, Long timeMillis) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong(action.getAction(), timeMillis);
		editor.commit();
		scheduled.put(action.getAction(), action);
		updateNextAlarm();
	}

	public synchronized final void cancel(ActionTrigger action) {
		removeSetting(action.getAction());
		// cancel the action
		scheduled.remove(action.getAction());
		String requestCode = action.getAction();
		String activeAction = getActiveAction();
		// Only the armed alarm needs cancelling; for any other key, removing its stored time is
		// enough, because updateNextAlarm can no longer pick it.
		if (activeAction != null && activeAction.equals(requestCode)) {
			PendingIntent intent = MAssistantService.getSchedulerIntent(context, requestCode, 0l);
			alarmManager.cancel(intent);
			setActiveAction(null);
		}
		updateNextAlarm();
	}

	private void removeSetting(String requestCode) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(requestCode);
		editor.commit();
	}

	/**
	 * Keeps the strictly smallest time, so on a tie the entry met first in iteration order wins.
	 * Example: with a=5000 and b=3000 stored, b is chosen, the alarm is set for 3000 and
	 * activeAction becomes b. With nothing stored, nextKey stays null and neither the alarm nor
	 * activeAction changes.
	 */
	private void updateNextAlarm() {
		String nextKey = null;
		Long nextTimeMillis = Long.MAX_VALUE;
		Map<String, ?> all = preferences.getAll();
		Set<String> set = all.keySet();
		for (String key: set) {
			if (key != null && !key.equals(ACTIVE_ACTION_KEY)) {
				// Every entry other than activeAction is written by schedule with putLong, which
				// is why this cast holds.
				Long timeMillis = (Long) all.get(key);
				if (timeMillis != null && timeMillis < nextTimeMillis) {
					nextKey = key;
					nextTimeMillis = timeMillis;
				}
			}
		}
		if (!TextUtils.isEmpty(nextKey)) {
			PendingIntent intent = MAssistantService.getSchedulerIntent(this.context, nextKey, nextTimeMillis);
			alarmManager.set(AlarmManager.RTC_WAKEUP, nextTimeMillis, intent);
			setActiveAction(nextKey);
		}
	}

	/**
	 * The entry is removed and the next alarm is armed before the action runs, so a fired key is
	 * consumed even when it is too late to run or has no trigger.
	 */
	public synchronized final void onAlarmFired(String requestCode, Long timeMillis) {
		String activeAction = getActiveAction();
		if (activeAction != null && activeAction.equals(requestCode)) {
			Long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
			ActionTrigger action = (ActionTrigger) scheduled.get(requestCode);
			removeSetting(requestCode);
			setActiveAction(null);			
			updateNextAlarm();
			// Runs only within 60000 ms either side of the time the alarm carried. Example: due at
			// 100000 and fired at 145000 gives 45000 and runs; fired at 220000 gives 120000 and is
			// skipped.
			if (Math.abs(currentTimeMillis - timeMillis) <= 60l * 1000l) {
				if (action != null) {
					// The new thread lets execute run outside this synchronized method.
					new Thread(new ActionRunner(action)).start();
				}
			}
		}
	}

	/**
	 * Null removes the key rather than storing null, so getActiveAction then returns null.
	 */
	private void setActiveAction(String actionKey) {
		SharedPreferences.Editor editor = preferences.edit();
		if (actionKey == null) {
			editor.remove(ACTIVE_ACTION_KEY);
		} else {
			editor.putString(ACTIVE_ACTION_KEY, actionKey);
		}
		editor.commit();
	}

	private String getActiveAction() {
		return preferences.getString(ACTIVE_ACTION_KEY, null);
	}

}

/*
 * Syncs registered RegistryStore instances with the server in both directions. pullRegistry
 * fetches every variable and gives the same map to each store. A store change reported through
 * onRegistryUpdated queues that store in pushedRegistries and arms an AlarmManager alarm that
 * starts the service in pushIntent. pushRegistries merges loadAll from the queued stores, or from
 * all stores when none are queued, and sends the result; on failure it requeues those stores and
 * backs off. The next alarm time and the pulled and pushed flags live in PreferenceStore.
 */
package com.belvaren.massistant.registry;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.DeferredStartable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegistryManager implements RegistryObserver, DeferredStartable {

	private static final String TAG = RegistryManager.class.getSimpleName();
	private static volatile RegistryManager INSTANCE;

	private Context context;
	private List registries;
	private List pushedRegistries;
	private RegistryHelper helper;
	private RegistrySerializer serializer;
	private RequestManager requestDispatcher;
	private AlarmManager alarmManager;
	/**
	 * The default push delay is 10800 s. The field is static, so the constructor's override from
	 * AppSettings replaces it for the whole class.
	 */
	private static int pushDelaySeconds = 60 * 60 * 3;// 3 hours ...
	private Intent pushIntent;
	private PendingIntent pendingPushIntent;
	/**
	 * Set when a push finds no network; startPendingService then starts pushIntent.
	 */
	private volatile boolean pendingStartService = false;
	private PreferenceStore preferences;

	/**
	 * Retry delay for failed pushes; it grows tenfold per failure up to 14400 s and resets to 60
	 * on success.
	 */
	private static int retryDelaySeconds = 60;
	private volatile boolean pulling;

	private RegistryManager(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context null");
		}
		// Keeps the application context, so the singleton holds no reference to a shorter-lived
		// context.
		this.context = context.getApplicationContext();
		this.registries = new CopyOnWriteArrayList();
		this.pushedRegistries = new CopyOnWriteArrayList();
		this.helper = new RegistryHelper();
		this.serializer = new RegistrySerializer();
		requestDispatcher = RequestManager.getInstance(context);
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		preferences = PreferenceStore.getInstance(context);
		int time = AppSettings.getInstance(context).getInt(
				"variable_registry_push_delay");
		// A negative setting leaves the 3-hour default in place.
		if (time >= 0) {
			pushDelaySeconds = time;
		}
	}

	public static RegistryManager getInstance(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("ctx can't be null");
		}
		if (INSTANCE == null) {
			synchronized (RegistryManager.class) {
				if (INSTANCE == null) {
					INSTANCE = new RegistryManager(context);
				}
			}
		}
		return INSTANCE;
	}

	public final boolean pullRegistry() {
		pulling = true;
		// The flag covers the whole pull, including each store's saveAll, so onRegistryUpdated
		// ignores any update those writes report.
		boolean result = pullRegistryData();
		pulling = false;
		return result;
	}

	private boolean pullRegistryData() {
		boolean status = false;
		ApiRequest m = new ApiRequest(CommandType.RETRIEVE_ALL_REGISTRY_VARIABLES);
		ApiResponse response = null;
		try {
			response = requestDispatcher.sendRequest(m);
		} catch (ApiRequestException e) {
			return status;
		}
		if (response == null) {
			return status;
		}
		Map data = null;
		try {
			String jsonString = response.toJsonString();
			if (jsonString == null || jsonString.length() == 0) {
				throw new JSONException("jsonString can't be null or empty");
			}
			// Expects an object whose data array holds objects with key and value fields; a
			// missing field raises JSONException, and the pull then reports failure.
			JSONArray items = new JSONObject(jsonString).getJSONArray("data");
			data = new HashMap(items.length());
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.getJSONObject(i);
				data.put(item.getString("key"), item.getString("value"));
			}
		} catch (JSONException e) {
			return status;
		}
		// An empty list counts as failure and leaves the stores and the pulled flag untouched.
		if (data.size() == 0) {
			return status;
		}
		// Every store receives the same map instance.
		for (RegistryStore registry : (List<RegistryStore>) registries) {
			registry.saveAll(data);
		}
		preferences.put("variable_registry_pulled", Boolean.valueOf(true));
		status = true;
		return status;
	}

	/**
	 * Queues a registered store once and schedules a push pushDelaySeconds ahead; unregistered or
	 * already queued stores are ignored, and scheduleNextPush keeps an earlier pending alarm.
	 */
	@Override
	public final void onRegistryUpdated(RegistryStore source) {
		if (pulling) {
			return;
		}
		if (source == null) {
			throw new IllegalArgumentException("registry can't be null");
		}
		if (!registries.contains(source)) {
			return;
		}
		if (pushedRegistries.contains(source)) {
			return;
		}
		synchronized (pushedRegistries) {
			pushedRegistries.add(source);
		}
		// Marks the pending changes as not yet pushed, which isPushed reports.
		preferences.put("registry_pushed", Boolean.valueOf(false));
		scheduleNextPush(pushDelaySeconds);
	}

	public final void clearRegistries() {
		synchronized (pushedRegistries) {
			registries.clear();
			pushedRegistries.clear();
		}
	}

	/**
	 * Sets this manager as the store's observer before adding the store; re-adding a store that is
	 * already registered does nothing.
	 */
	public final void addRegistry(RegistryStore store) {
		if (store == null) {
			throw new IllegalArgumentException("registry can't be null");
		}
		if (registries.contains(store)) {
			return;
		}
		store.setObserver(this);
		registries.add(store);
	}

	public final void pushRegistries() {
		long time = preferences.getLong(
				"next_registry_push_time", -1L);
		Calendar now = Calendar.getInstance(Locale.getDefault());
		// True while the stored next-push time is still ahead of now; the default -1 never is, so
		// a push with no stored time goes ahead.
		boolean isExpired = now.getTimeInMillis() < time;
		if (isExpired) {
			// With a negative argument, scheduleNextPush re-arms the alarm for the stored time
			// instead of pushing early.
			scheduleNextPush(-1);
			return;
		}
		// collectRegistries empties the queue here, which is why the failure branch below requeues
		// these stores.
		List data = collectRegistries();
		Map db = new HashMap();
		for (RegistryStore store : (List<RegistryStore>) data) {
			// When two stores share a key, the store merged later overwrites the earlier one.
			db.putAll(store.loadAll());
		}
		if (db.size() == 0) {
			return;
		}
		// Cleared before the network check, so a later onRegistryUpdated schedules from scratch.
		preferences.remove("next_registry_push_time");
		preferences.put("registry_pushed", Boolean.valueOf(false));
		if (!ArrayChecks.isNetworkAvailable(context)) {
			pendingStartService = true;
			return;
		}
		boolean ret = pushVariables(db);

		if (ret) {
			retryDelaySeconds = 60;
			preferences.put("registry_pushed", Boolean.valueOf(true));
		} else {
			synchronized (pushedRegistries) {
				for (RegistryStore tmp : (List<RegistryStore>) data) {
					if (!pushedRegistries.contains(tmp)) {
						pushedRegistries.add(tmp);
					}
				}
			}
			if (!ArrayChecks.isNetworkAvailable(context)) {
				pendingStartService = true;
				return;
			}
			// Backoff starting from 60 s: the first failure waits 600 s, the next 6000 s, and
			// every later one the 14400 s cap.
			retryDelaySeconds = Math.min(retryDelaySeconds * 10, 4 * 60 * 60);
			scheduleNextPush(retryDelaySeconds);
		}

	}

	/**
	 * Under one lock, returns the pending stores and clears the queue, or returns all stores when
	 * none are pending; the copy lets the caller iterate while new updates arrive.
	 */
	private List collectRegistries() {
		List data = new ArrayList();
		synchronized (pushedRegistries) {
			if (pushedRegistries.size() == 0) {
				data.addAll(registries);
			} else {
				data.addAll(pushedRegistries);
				pushedRegistries.clear();
			}
		}
		return data;
	}

	/**
	 * Success needs a response whose data object has inserted, deleted and updated fields; a
	 * failure to serialize, send or parse returns false.
	 */
	private boolean pushVariables(final Map data) {
		byte[] payload = null;
		ApiRequest m = null;
		ApiResponse response = null;
		boolean statusVal = false;
		try {
			payload = serializer.toJsonBytes(data);
		} catch (JSONException e) {
			return statusVal;
		}
		m = new ApiRequest(CommandType.PUSH_REGISTRY_VARIALBES, payload);
		try {
			response = requestDispatcher.sendRequest(m);
		} catch (ApiRequestException e) {
			return statusVal;
		}
		if (response == null) {
			return statusVal;
		}
		// new String decodes with the platform default charset.
		String jsonString = new String(response.toJsonBytes());
		Map response_data = null;
		try {
			if (jsonString.length() == 0) {
				throw new JSONException("jsonString can't be null or empty");
			}
			JSONObject result = new JSONObject(jsonString).getJSONObject("data");
			response_data = new HashMap(result.length());
			response_data.put("inserted", result.getString("inserted"));
			response_data.put("deleted", result.getString("deleted"));
			response_data.put("updated", result.getString("updated"));
			statusVal = true;
		} catch (JSONException e) {
			// an unreadable response counts as a failed push
		}
		return statusVal;
	}

	/**
	 * Starts pushIntent's service only after a push was skipped for lack of network; the flag
	 * stays set afterwards.
	 */
	@Override
	public final void startPendingService() {
		if (pendingStartService) {
			context.startService(pushIntent);
		}
	}

	/**
	 * For negative seconds, the stored time is reused, or now plus 30 s if none is stored.
	 * Otherwise the target is now plus seconds, but a stored time still ahead of now and at or
	 * before that target is kept and nothing is re-armed.
	 */
	private void scheduleNextPush(int seconds) {
		long time = preferences.getLong(
				"next_registry_push_time", -1L);
		Calendar next = Calendar.getInstance(Locale.getDefault());
		if (seconds < 0) {
			if (time == -1) {
				next.add(Calendar.SECOND, 30);
			} else {
				next.setTimeInMillis(time);
			}
		} else /* seconds >= 0 */{
			next.add(Calendar.SECOND, seconds);
			// Example with 10800 s: a stored time one hour ahead is earlier than the target and is
			// kept, while one five hours ahead is replaced by now plus three hours.
			if (time != -1 && time > System.currentTimeMillis()) {
				if (time > next.getTimeInMillis()) {
				} else {
					// an earlier push is already scheduled
					next.setTimeInMillis(time);
					DateFormat.format("yyy-MMM-dd hh:mm:ss aa", next);
					return;
				}
			}

		}
		// A target already in the past, such as an elapsed stored time reused for a negative
		// argument, moves to now plus 30 s.
		Calendar now = Calendar.getInstance(Locale.getDefault());
		if (now.getTimeInMillis() > next.getTimeInMillis()) {
			now.add(Calendar.SECOND, 30);
			next.setTimeInMillis(now.getTimeInMillis());
		}
		DateFormat.format("yyy-MMM-dd hh:mm:ss aa", Calendar.getInstance());
		DateFormat.format("yyy-MMM-dd hh:mm:ss aa", next);
		// The persisted time lets pushRegistries recognise an early wake-up, and set with an equal
		// PendingIntent replaces any earlier alarm.
		preferences.put("next_registry_push_time",
				Long.valueOf(next.getTimeInMillis()));
		alarmManager.set(AlarmManager.RTC, next.getTimeInMillis(),
				getPendingPushIntent());
	}

	/**
	 * Built once from pushIntent and cached, so a setPushIntent call after the first scheduling
	 * does not change the alarm's target.
	 */
	private PendingIntent getPendingPushIntent() {
		if (pendingPushIntent == null) {
			pendingPushIntent = PendingIntent.getService(context, 0,
					pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return pendingPushIntent;
	}
	public final void setPushIntent(Intent intent) {
		pushIntent = intent;
	}
	/**
	 * Returns true when no push state has ever been stored.
	 */
	public final boolean isPushed() {
		return preferences.getBoolean("registry_pushed",
				true);
	}
}

/*
 * Reports analytics events to Flurry and Google Analytics, and uploads locally stored statistics
 * to the server once a day. onCreate schedules the first upload 5 seconds ahead, opens
 * StatsStorage, registers a profile listener and starts a Google Analytics session. execute then
 * runs from the scheduler: it sends whatever StatsStorage.load returns as an UPDATE_STATISTICS
 * request and reschedules itself. Activities call startSession and onActivityStop around their
 * visible lifetime; startSession also reports referrer data and pushes a stored second referrer to
 * the server registry. onDestroy unregisters the listener and flushes and stops the analytics
 * session.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.common.util.ArrayChecks;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.CommandType;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.RequestManager;
import com.belvaren.massistant.engine.ApiErrorType;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.registry.RegistrySerializer;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.service.profile.ProfileListener;
import com.belvaren.massistant.service.stats.StatsEncoder;
import com.belvaren.massistant.service.stats.StatsStorage;
import com.belvaren.massistant.service.trigger.ActionTrigger;
import com.belvaren.massistant.util.AppConfig;
import com.belvaren.tools.RefererReciever;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class StatisticsService extends ServiceAdapter implements ActionTrigger
{
	static final String logTag = StatisticsService.class.getSimpleName();
	/**
	 * The same instance is added in onCreate and removed in onDestroy, so it must stay one fixed
	 * object for the removal to match.
	 */
	private final ProfileListener flurryUserListener = new FlurryUserListener(this);
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The first statistics upload runs 5000 ms after creation; from then on execute keeps the
		// cycle going by rescheduling itself.
		service.getScheduler().schedule(this, Long.valueOf(System.currentTimeMillis() + 5000));

		this.statsStorage = new StatsStorage(context.getApplicationContext());
		this.statsHub = AssistantSettings.getInstance(context);
		statsHub.addListener(flurryUserListener);

        analyticsTracker = GoogleAnalyticsTracker.getInstance();
        // The version string is versionName, a dot, then the stored AD_ID. For example, "2.1" and
        // "abc" give "2.1.abc"; with no AD_ID, StringBuilder appends "null" and the result is
        // "2.1.null".
        analyticsTracker.setProductVersion("Spunya", getVersionString());
        // The fallback code is used only when AppConfig has no GA_CODE entry.
        String code = AppConfig.getInstance(context).getString("GA_CODE", "UA-00000000-0");
        Log.i(logTag, "GA code = " + code);
        // The tracker is non-null from here until onDestroy clears it, and trackPageView and
        // dispatchAnalytics test for that.
        this.analyticsTracker.startNewSession(code, context.getApplicationContext());
    }
	
	/**
	 * Records the activity's fully qualified class name as the page. Tracker exceptions are logged
	 * and not rethrown, so the calling screen is not interrupted.
	 */
	public void trackPageView(Activity activity) {
        if (analyticsTracker != null) {
            try {
            analyticsTracker.trackPageView(activity.getClass().getName());
            } catch (Exception e) {
                Log.w(logTag, e);
            }
        }
    }

    /**
     * Must be paired with endSession for the same activity. Each call sets Flurry's version and
     * user id again before the session opens.
     */
    public void startSession(Activity activity) {
        FlurryAgent.setVersionName(getVersionString());
		// The user id is null when PreferenceStore has no USER_ID.
		FlurryAgent.setUserId(PreferenceStore.getInstance(context.getApplicationContext()).getString("USER_ID", null));
		FlurryAgent.setLogEnabled(false);
		String code = AppConfig.getInstance(context).getString("FL_CODE", "FLURRY_API_KEY");
		PackageInfo info = getPackageInfo2();
		// debuggable builds report to a separate Flurry key
		 if (info != null && info.applicationInfo != null && (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			FlurryAgent.onStartSession(activity, "FLURRY_DEBUG_API_KEY");
		} else {
			FlurryAgent.onStartSession(activity, code);
		} 

		
		// firstSession is static, so the Market event is tried at most once per process, even
		// across service instances. It is cleared before the referrer is read, so an empty or
		// failing referrer is not retried until the process restarts.
		if (firstSession) {
			firstSession = false;
	        String referrer = RefererReciever.getFirstReferrer(context);
	        if (!ArrayChecks.isEmpty(referrer)) {
		        try {
	                Map<String, String> params = new HashMap<String, String>();
	                // For example, "utm_source=a&utm_medium=b" gives {utm_source=a, utm_medium=b}.
	                // A piece such as "x" or "a=b=c" splits into 1 or 3 parts and is dropped.
	                for (String param : referrer.split("&")) {
	                    try {
	                        String[] parts = param.split("=");
	                        if (parts.length == 2) {
	                            params.put(parts[0], parts[1]);
	                        }
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	                FlurryAgent.logEvent("Market", params);
	                // The first referrer is cleared only if logEvent returns without throwing.
	                RefererReciever.clearFirstReferrer(context);
	            } catch (Exception e) {
	                e.printStackTrace();
	            }
	        }
		}

		// This check runs on every session start, not only the first one.
		if (RefererReciever.hasSecondReferrer(context))
		{
			String ref = RefererReciever.getSecondReferrer(context);
	        if (ArrayChecks.isEmpty(ref)) return;
	        
	        // The serializer instance is not used; the static toJsonBytes does the conversion.
	        RegistrySerializer serializer = new RegistrySerializer();
	        Map<String, Object> map = new HashMap<String, Object>();
			// The referrer is sent as the single entry of a registry map.
			map.put("statistics.referrer.Spunya", ref);
			
			byte[] bytes = null;
			try {
				bytes = RegistrySerializer.toJsonBytes(map);
	        }
			catch (JSONException exc) { 
				Log.e(logTag, "could not convert to JSON bytes: " + exc.getMessage());
	            return; 
	        }

				ApiRequest message = new ApiRequest(CommandType.PUSH_REGISTRY_VARIALBES, bytes);
	        // The request is queued rather than sent on this thread, and its outcome goes to
	        // ReferrerListener.
	        RequestManager.getInstance(context).enqueueRequest(message, new ReferrerListener(this));
		}
	}

	/**
	 * Closes the Flurry session that startSession opened for this activity.
	 */
	public static void endSession(Activity activity) {
        FlurryAgent.onEndSession(activity);
    }

	public void onActivityStop(Activity activity) {
		endSession(activity);
	}
	
	/**
	 * Flushes queued Google Analytics hits; after onDestroy the tracker is null and this does
	 * nothing.
	 */
	public void dispatchAnalytics() {
        if (analyticsTracker != null) {
            analyticsTracker.dispatch();
        }
    }
	
	public static void logError(String errorID, String message, String errorClass) {
        FlurryAgent.onError(errorID, message, errorClass);
    }
	
	/**
	 * A parameter map is built only when both key and value are non-null; otherwise the event is
	 * logged with null parameters. A null event logs nothing to Flurry.
	 */
	public static void logEventParam(String event, String extraKey, String extraValue) {
        if (event != null) {
            Map<String, String> params = null;
            if (extraKey != null && extraValue != null) {
                params = new HashMap<String, String>();
                params.put(extraKey, extraValue);
            }
            FlurryAgent.logEvent(event, params);
            Log.i(logTag, "FlurryEvent = " + event + ", FlurryParams = " + params);
        } else {
            Log.i(logTag, "No any event to log");
        }
    }
	
	/**
	 * Does two independent steps. First it logs a Flurry event named by getMetadataName with
	 * getMetadataMap. Then, if getOptions is non-null, it starts a StatisticsSender thread with
	 * that string. A null eventable skips both steps.
	 */
	public void logEventable(ApiErrorType eventable) {
		if (eventable != null)
		{
			String event = eventable.getMetadataName();
			if  (event != null)
			{
				Log.i(logTag, "FlurryEvent = " + event + ", FlurryParams = " + eventable.getMetadataMap());
				FlurryAgent.logEvent(event, eventable.getMetadataMap());
			}
		} else {
			Log.i(logTag, "eventable is null: " + (eventable == null));
		}
		
		if ((eventable != null) && (eventable.getOptions() != null))
		{
			String statistic = eventable.getOptions();
			new StatisticsSender(this, statistic).start();
			Log.i(logTag, "statService = " + statistic);
		}
	}
	
	public static void logEventMap(String event, Map<String, String> params) {
        Log.i(logTag, "FlurryEvent = " + event);
        FlurryAgent.logEvent(event, params);
    }

    /**
     * Returns null when the package lookup fails, and every caller checks for null.
     */
    private PackageInfo getPackageInfo2() {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    private String getVersionString() {
        StringBuilder builder = new StringBuilder();
        PackageInfo info = getPackageInfo2();
        if (info != null) {
            builder.append(info.versionName);
        } else {
            builder.append("unknown version");
        }
        builder.append('.');
        builder.append(PreferenceStore.getInstance(context.getApplicationContext()).getString("AD_ID", null));
        return builder.toString();
    }
	
	/**
	 * Null before onCreate and after onDestroy.
	 */
	private GoogleAnalyticsTracker analyticsTracker;

	AssistantSettings statsHub;
	StatsStorage statsStorage;
	private static boolean firstSession = true;

	@Override
	public String getName()
	{
		return "statistics";
	}
	
	@Override
	public void onDestroy()
	{
		// dispatch runs before stopSession so queued hits go out before the session ends. Nulling
		// the tracker turns later calls into no-ops.
		statsHub.removeListener(flurryUserListener);
		if (analyticsTracker != null) {
			analyticsTracker.dispatch();
			analyticsTracker.stopSession();
			analyticsTracker = null;
		}
	}
	
	@Override
	public String getAction()
	{
		return "com.belvaren.massistant.ACTION_SEND_STATISTICS";
	}
	
	@Override
	public void execute()
	{
		// A null or empty result skips the send, but the method still reaches the reschedule
		// below.
		List stats = statsStorage.load();
	
		if ((stats != null) && (!stats.isEmpty()))
		{
			byte[] data = new StatsEncoder(stats).encode();
			ApiResponse response = null;
			RequestManager requestManager = RequestManager.getInstance(context);
            ApiRequest message = new ApiRequest(CommandType.UPDATE_STATISTICS, data);
		
			try {
				// The send is synchronous. A thrown ApiRequestException leaves response null,
				// which is then logged as "no response".
				response = requestManager.sendRequest(message);
			} catch (ApiRequestException e) {
				Log.e(logTag, "Failed to send statistics", e);
			}
			
			if (response == null) {
				Log.e(logTag, "no response received");
			} else {
				Log.i(logTag, "statistics sent");
			}
		}
		// 86400000 ms is 24 h. This is reached after every run, whether or not the send succeeded.
		service.getScheduler().schedule(this, Long.valueOf(System.currentTimeMillis() + 86400000L));
	}
	
	public long getLastTime(String name)
	{
		// Returns whatever StatsStorage holds under this name.
		return statsStorage.getValue(name);
	}
	
	public StatisticsService(MAssistantService mAssistantService) {
		super(mAssistantService);
	}
}

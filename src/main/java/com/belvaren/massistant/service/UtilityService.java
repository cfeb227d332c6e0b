/*
 * Handles a mixed set of engine commands and properties: network checks, enabling Wi-Fi, opening
 * wireless settings, extracting a first word, mic visibility, and formatting gender and date
 * values. Network failures are recorded in the "errors" service through saveLastCode as
 * "nointernet", and internetConnectionTest later replaces that code with one describing the Wi-Fi
 * and mobile state. As a ServiceListener, onEvent stores the source and observer and posts
 * pollRunnable on a Handler bound to the calling thread; reset cancels it. A NoSDCardPush is
 * created in onCreate and destroyed in onDestroy along with this service.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.command.Action;
import com.belvaren.massistant.command.ActionFactory;
import com.belvaren.massistant.push.NoSDCardPush;
import com.belvaren.massistant.service.social.ActionCallback;
import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.DateUtils;

import java.util.Date;
import java.util.StringTokenizer;

public class UtilityService extends ServiceAdapter implements ValueFormatter, ServiceListener
{
	private static final String TAG21 = UtilityService.class.getSimpleName();
	/**
	 * One shared instance, so removeCallbacks in onEvent and reset can cancel a pending post.
	 */
	final Runnable pollRunnable = new UtilityRunnable(this);
	/**
	 * Set by onEvent; createAction passes it to ActionFactory.
	 */
	String sourceName;
	ServiceObserver callback;
	Handler handler;
	final ActionCallback statusListener = new UtilityCallback(this);
	
	private String firstWord;
	private FlagListener micListener;
	private NoSDCardPush sdCardPush;
	
	Action createAction()
	{
		return ActionFactory.createAction(service, sourceName);
	}
	
	@Override
	public String getName()
	{
		return "utils";
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		sdCardPush = new NoSDCardPush(this, service);
		sdCardPush.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		sdCardPush.onDestroy();
	}
	
	@Override
	public Object handleCommand(String name, Object parameter)
	{
		Object o = null;
		
		Log.i(TAG21, "Try to execute method: " + name);
		if ("internetConnectionAvailable".equals(name))
		{
			// Boolean.valueOf returns the cached Boolean.FALSE, so the identity comparison below
			// holds for a false result.
			o = Boolean.valueOf(hasAnyNetwork());
			if (o == Boolean.FALSE)
			{
				ErrorService errorService = ((ErrorService) service.findService("errors"));
				errorService.saveLastCode("nointernet");
			}
		}
		else if ("launchAnimationUpdate".equals(name))
		{
			service.scheduleStart();
			o = Boolean.TRUE;
		}
		else if ("onWiFi".equals(name))
		{
			// If airplane mode is on, it is switched off through the system setting first. The
			// result is whatever setWifiEnabled returns.
			boolean airplaneMode = (Settings.System.getInt(context.getContentResolver(), 
		            Settings.System.AIRPLANE_MODE_ON, 0) != 0);
			if (airplaneMode)
				Settings.System.putInt(context.getContentResolver(), 
				           Settings.System.AIRPLANE_MODE_ON, 0);

			o = Boolean.valueOf(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true));
		}
		else if ("onMobileInternet".equals(name))
			o = Boolean.valueOf(openWirelessSettings());
		else if ("internetConnectionTest".equals(name))
		{
			ErrorService errorService = ((ErrorService) service.findService("errors"));
			// Acts only when the last code is "nointernet", replacing it with a code for the
			// current Wi-Fi and mobile state; for example, both off gives "wifi_off_mobile_off".
			// The command returns true in every case.
			if ("nointernet".equals(errorService.getLastCode()))
			{
				boolean wifi = isNetworkConnected(ConnectivityManager.TYPE_WIFI);
				boolean mobile = isNetworkConnected(ConnectivityManager.TYPE_MOBILE);
				if ((wifi == true) && (mobile == true))
					errorService.saveLastCode("wifi_off_mobile_on");
				else if ((wifi == false) && (mobile == true))
					errorService.saveLastCode("wifi_off_mobile_on");
				else if ((wifi == true) && (mobile == false))
					errorService.saveLastCode("wifi_on_mobile_off");
				else if ((wifi == false) && (mobile == false))
					errorService.saveLastCode("wifi_off_mobile_off");
			}
			o = Boolean.valueOf(true);
		}
		else if ("getFirstWord".equals(name))
		{
			// Keeps the first space-separated token, e.g. "  call mom" gives "call". A blank
			// string gives null.
			StringTokenizer tokens = parameter != null ? new StringTokenizer(parameter.toString().trim(), " ") : null;
			firstWord = tokens != null && tokens.hasMoreTokens() ? tokens.nextToken() : null;
			o = Boolean.TRUE;
		}
		else
			o = super.handleCommand(name, parameter);
		return o;
	}
	
	@Override
	public Object getProperty(String name)
	{
		Log.i(TAG21, "Try to get variable: " + name);
		Object val = null;
		if ("internetConnectionType".equals(name))
		{
			// Wi-Fi wins when both are connected. The "None" result also records "nointernet".
			if (isNetworkConnected(ConnectivityManager.TYPE_WIFI))
				val = "WiFi";
			else if (isNetworkConnected(ConnectivityManager.TYPE_MOBILE))
				val = "Mobile";
			else
				val = "None";
			if ("None".equals(val))
			{
				((ErrorService) service.findService("errors")).saveLastCode("nointernet");
			}
		}
		else if ("isActivityShown".equals(name))
		{
			Activity host = service.getActivity();
			boolean focused = false;
			if (host != null)
			{
				// The value is "true" only when the service has an activity and that activity has
				// window focus.
				focused = host.hasWindowFocus();
				Log.i(TAG21, "Has window focus: " + focused);
			}
			val = String.valueOf(focused);
		}
		else if ("firstWord".equals(name))
		{
			val = firstWord;
		}
		else if ("micVisible".equals(name))
		{
			val = isMicVisible();
		}
		else
			val = super.getProperty(name);
		return val;
	}
	
	@Override
	public void setProperty(String name, Object property)
	{
		if ("micVisible".equals(name))
		{
			Boolean prev = isMicVisible();
			boolean visible;
			if (property instanceof Boolean)
				visible = (Boolean) property;
			else
				visible = Boolean.parseBoolean(String.valueOf(property));
			
			// The flag is stored under the service-qualified key, then the mic listener is
			// notified and widgets are refreshed.
			PreferenceStore.getInstance(context).put(qualifiedKey("micVisible"), Boolean.valueOf(visible));
			if (micListener != null)
				micListener.onSwitch(visible);
			service.broadcastWidgetSettings();
		}
		else
			super.setProperty(name, property);
	}
	
	public Boolean isMicVisible()
	{
		// Visible if either the stored flag or the app setting is true. So storing false does not
		// hide the mic while enable_voice_command_input is on.
		boolean enabled = AppSettings.getInstance(context).getBoolean("enable_voice_command_input");
		
		return Boolean.valueOf(PreferenceStore.getInstance(context).getBoolean(qualifiedKey("micVisible"), false) || enabled);
	}
	
	private boolean isNetworkConnected(int type)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getNetworkInfo(type);
		// A network that is still connecting counts here, whereas hasAnyNetwork accepts only
		// networks that are fully connected.
		return network != null ? network.isConnectedOrConnecting() : false;
	}
	
	private boolean hasAnyNetwork()
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networks = manager.getAllNetworkInfo();
		if (networks != null)
			for (NetworkInfo network: networks)
				if ((network != null) && (network.isConnected()))
					return true;
		return false;
	}
	
	@Override
	public String format2(String format, Object object)
	{
		String formatted = null;
		// A null value gives the unknown-value text for every format, including formats that would
		// otherwise throw.
		if (object == null)
			formatted = context.getString(R.string.profile_unknown_value);
		else if ("gender".equals(format))
		{
			try
			{
				int integer = Integer.parseInt(String.valueOf(object));
				// 1 gives male and every other integer gives female; non-numeric input is echoed
				// back.
				int display = integer == 1 ? R.string.male : R.string.female;
				formatted = context.getString(display);
			}
			catch (NumberFormatException exc)
			{
				formatted = String.valueOf(object);
			}
		}
		else if ("date".equals(format))
		{
			try
			{
				// The value is read as epoch milliseconds and shown as a localized "dd MMMM yyyy".
				Date date = new Date(Long.parseLong(String.valueOf(object)));
				formatted = DateUtils.formatLocalized(context, date, "dd MMMM yyyy");
			}
			catch (NumberFormatException exc)
			{
				formatted = String.valueOf(object);
			}
		}
		else
			throw new NotImplementedException(String.format("Format %s is NOT implemented in %s", format, getName()));
		return formatted;
	}
	
	private boolean openWirelessSettings()
	{
		boolean result = false;
		Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
		// The new-task flag lets the settings screen start from a context that is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			// The method returns true only when startActivity does not throw
			// ActivityNotFoundException.
			context.startActivity(intent);
			result = true;
		} catch (ActivityNotFoundException anfe) {
			
		}
		return result;
	}
	
	@Override
	public void onEvent(ServiceObserver listener, String source)
	{
		// new Handler() needs a Looper on the current thread and throws without one, so the method
		// returns early instead.
		if (Looper.myLooper() == null)
		{
			Log.e(TAG21, "Runnable is started from another thread, returning");
			return;
		}
		
		// Each event replaces the handler, so a pending poll on the previous one is removed first.
		if (handler != null)
			handler.removeCallbacks(pollRunnable);
		handler = new Handler();
		sourceName = source;
		callback = listener;
		handler.post(pollRunnable);
	}
	
	@Override
	public void reset()
	{
		if (handler != null)
			handler.removeCallbacks(pollRunnable);
	}
	
	@Override
	public Position[] getStates()
	{
		return null;
	}
	
	public void setMicListener(FlagListener listener)
	{
		micListener = listener;
	}
	
	public UtilityService(MAssistantService mAssistantService)
	{
		super(mAssistantService);
	}
}

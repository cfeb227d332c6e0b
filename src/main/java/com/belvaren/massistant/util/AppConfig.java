/*
 * Reads the app's key/value settings from a properties file bundled in the assets, and in
 * debuggable builds lets an external-storage file of the same name override single keys. One
 * instance is built lazily through getInstance and holds the merged Properties. The typed getters
 * (int, string, boolean, time of day) look a key up in that object and fall back to -1, the
 * caller's default, false or null when the key is absent or cannot be parsed.
 */
package com.belvaren.massistant.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Properties;

public class AppConfig {
	private static final String className = AppConfig.class.getName();

	/**
	 * Root of external storage plus the file name; only read when the app is debuggable.
	 */
	private static final String propertiesPath = Environment.getExternalStorageDirectory()
			+ "/massistant.properties";

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a half-built object.
	 */
	private static volatile AppConfig instance;

	/**
	 * Stays null when the bundled assets file is missing or unreadable, and every getter checks
	 * for that.
	 */
	private Properties properties;

	/**
	 * The external file is loaded first but only merged in afterwards, so its keys replace bundled
	 * ones. If the assets file is absent, properties stays null and the external file is not used
	 * either.
	 */
	private AppConfig(Context context) {
		Properties fromAssets = null;
		// in debuggable builds an external properties file overrides the bundled values
		Properties fromFile = null;
		if (isDebuggable(context)) {
			InputStream fileStream = openPropertiesStream(propertiesPath);
			if (fileStream != null) {
				fromFile = loadProperties(fileStream);
			}
		}

		InputStream propertiesStream = null;
		try {
			propertiesStream = context.getAssets().open("massistant.properties");
		} catch (IOException e) {
			// no bundled properties
		}

		if (propertiesStream != null) {
			fromAssets = loadProperties(propertiesStream);
		}

		if (fromAssets != null) {
			properties = fromAssets;
			if (fromFile != null) {
				properties.putAll(fromFile);
			}
		}
	}

	/**
	 * Returns null when the file does not exist or cannot be opened; the caller then skips
	 * loading.
	 */
	private static InputStream openPropertiesStream(String propertiesPath) {
		File propertiesFile = new File(propertiesPath);

		FileInputStream propertiesStream = null;
		if (propertiesFile.exists()) {
			try {
				propertiesStream = new FileInputStream(propertiesFile);
			} catch (FileNotFoundException e) {
				// treated as missing file
			}
		}
		
		return propertiesStream;
	}

	/**
	 * Always closes the stream it is given, so callers must not reuse it.
	 */
	private static Properties loadProperties(InputStream propertiesStream) {
		Properties properties = new Properties();
		try {
			properties.load(propertiesStream);
		} catch (IOException e) {
			// keep whatever was read so far
		} finally {
			try {
				propertiesStream.close();
			} catch (IOException e) {
				// nothing more to do
			}
		}
		
		return properties;
	}

	/**
	 * Reads FLAG_DEBUGGABLE from this package's own ApplicationInfo; a failed package lookup
	 * yields false.
	 */
	public static boolean isDebuggable(Context context) {
		String packageName = context.getApplicationContext().getPackageName();

		boolean isDebuggable = false;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			isDebuggable = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			// not debuggable
		}

		return isDebuggable;
	}

	/**
	 * Only the context passed on the first call is used; later contexts are ignored.
	 */
	public static AppConfig getInstance(Context context) {
		if (instance == null) {
			synchronized (AppConfig.class) {
				if (instance == null) {
					instance = new AppConfig(context);
				}
			}
		}

		return instance;
	}

	/**
	 * Returns -1 for a missing key, a null properties object or an unparsable value: "42" gives
	 * 42, "4x" gives -1. A stored -1 cannot be told apart from these cases.
	 */
	public final int getInt(String name) {
		int value = -1;

		if (properties != null && properties.containsKey(name)) {
			try {
				value = Integer.parseInt(properties.getProperty(name));
			} catch (NumberFormatException e) {
				// fall back to -1
			}
		}

		return value;
	}

	/**
	 * A key that is present returns its stored value even when that value is empty.
	 */
	public final String getString(String name, String defaultValue) {
		String value = null;
		if (properties != null && properties.containsKey(name)) {
			value = properties.getProperty(name);
		} else {
			value = defaultValue;
		}

		return value;
	}

	/**
	 * True only when the key exists and Boolean.parseBoolean accepts it ("true" in any case);
	 * "yes" or "1" give false.
	 */
	public final boolean getBoolean(String name) {
		return properties != null && properties.containsKey(name)
				&& Boolean.parseBoolean(properties.getProperty(name));
	}

	/**
	 * The value must be an "H:mm" or "HH:mm" time; the result is today at that time in the default
	 * time zone, or null when absent or malformed.
	 */
	public final Calendar getCalendar(String name) {
		Calendar c = null;

		if (properties != null && properties.containsKey(name)) {
			try {
				c = DateUtils.parseTimeOfDay(properties.getProperty(name));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return c;
	}

}

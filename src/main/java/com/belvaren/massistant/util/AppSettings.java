/*
 * Gives read access to the same keys as AppConfig, but only in debuggable builds. In any other
 * build every getter returns its fallback (-1, the caller's default, false or null) without
 * consulting the configuration.
 */
package com.belvaren.massistant.util;

import android.content.Context;

import java.util.Calendar;

public class AppSettings {
	private static volatile AppSettings instance;

	private AppConfig config;

	private boolean debuggable;

	private AppSettings(Context context) {
		config = AppConfig.getInstance(context);
		debuggable = AppConfig.isDebuggable(context);
	}

	public static AppSettings getInstance(Context context) {
		if (instance == null) {
			synchronized (AppSettings.class) {
				if (instance == null) {
					instance = new AppSettings(context);
				}
			}
		}

		return instance;
	}

	/**
	 * The debuggable flag is fixed when the instance is built.
	 */
	public final int getInt(String name) {
		return debuggable ? config.getInt(name) : -1;
	}

	public final String getString(String name, String defaultValue) {
		return debuggable ? config.getString(name, defaultValue) : defaultValue;
	}

	public final boolean getBoolean(String name) {
		return debuggable ? config.getBoolean(name) : false;
	}

	/**
	 * The name is widened to a scheduler key: "backup" reads "backup.scheduler.time".
	 */
	public final Calendar getCalendar(String name) {
		return debuggable ? config.getCalendar(String.format("%s.scheduler.time", name)) : null;
	}

}

package com.belvaren.massistant.service.assistant;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.engine.PreferenceStore;

import java.util.Locale;

/**
 * Simple cache to store voice-related data
 */
final class VoiceCache {

	/**
	 * These keys and the file name differ from SkillsCache, so the two caches never share entries.
	 */
	private static final String PREF_NAME = "voice_cache_storage_pref";
	private static final String LAST_UPDATE_KEY = "cache_last_update";
	private static final String VOICE_DATA_KEY = "cache_voice_data";
	private static volatile VoiceCache instance = null;

	private SharedPreferences prefs = null;

	/**
	 * Constructs new store with the given context
	 *
	 * @param context context to use
	 */
	private VoiceCache(Context context) {
		if (context == null)
			throw new IllegalArgumentException("Context is null");
		prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Obtains the instance of store for the given context
	 *
	 * @param ctx required context to use in the store
	 * @return store singleton
	 */
	public static VoiceCache getInstance(Context ctx) {
		//double check lock
		if (instance == null) {
			// The same class object is locked by SkillsCache, so creation of either cache is
			// serialized against the other.
			synchronized (PreferenceStore.class) {
				if (instance == null)
					instance = new VoiceCache(ctx);
			}
		}
		// Only the context of the first call is used; later calls return the existing instance and
		// ignore ctx.
		return instance;
	}

	/**
	 * Gets the string value with the given key. If supplied key is not stored, <b>null</b> value is returned
	 * @param key key to query
	 * @return String value associated with the value, <b>null</b>, if store has not value for this key
	 */
	private String getString(String key) {
		return prefs.getString(key, null);
	}

	/**
	 * Stores specified data into the store
	 * @param key key to use
	 * @param value data to store
	 */
	private void putString(String key, String value) {
		SharedPreferences.Editor e = prefs.edit();
		// A null value removes the key, which makes hasCache false for that language.
		if (value == null)
			e.remove(key);
		else
			e.putString(key, value);
		// commit writes synchronously, so the value is persisted when putString returns.
		e.commit();
	}

	/**
	 * Indicates if store has all the necessary data associated with the cache
	 * @return true, if all data is available
	 */
	public final boolean hasCache() {
		String language = Locale.getDefault().getLanguage();
		// Both keys must exist for the current language, e.g. "cache_last_update_en" and
		// "cache_voice_data_en"; after a locale change the cache reads as empty.
		return prefs.contains(String.format("%s_%s",LAST_UPDATE_KEY, language)) &&
			   prefs.contains(String.format("%s_%s",VOICE_DATA_KEY, language));
	}

	/**
	 * Obtains the stored voice data
	 * @return String with voice data
	 */
	public final String getVoiceData() {
		return getString(String.format("%s_%s",VOICE_DATA_KEY, Locale.getDefault().getLanguage()));
	}

	/**
	 * Saves specified parameters to the cache
	 * @param voiceData string data to save
	 * @param updateTimestamp time to save
	 */
	public final void save(String voiceData, String updateTimestamp) {
		// Both values must be non-empty, so save never removes entries.
		if (ArrayChecks.isAnyEmpty(voiceData, updateTimestamp))
			throw new IllegalArgumentException("Some of the input data is empty");
		String language = Locale.getDefault().getLanguage();
		// Timestamp and data are committed separately; if only the first write lands, hasCache
		// still reports false.
		putString(String.format("%s_%s",LAST_UPDATE_KEY, language), updateTimestamp);
		putString(String.format("%s_%s",VOICE_DATA_KEY, language), voiceData);
	}

	/**
	 * Obtains the time associated with the cached data
	 * @return String with data update time
	 */
	public final String getLastUpdate() {
		return getString(String.format("%s_%s",LAST_UPDATE_KEY, Locale.getDefault().getLanguage()));
	}
}

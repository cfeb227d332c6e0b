/*
 * Keeps registry key/value strings in one private SharedPreferences file and serves it as a lazily
 * created singleton. saveAll writes a whole map and sets a stored updated flag, which
 * isRegistryCacheUpdated reads back. hasValue, getValue and removeValue each work on a single key.
 * As a RegistryStore it accepts an observer but never calls it, and loadAll returns an empty map.
 */
package com.belvaren.massistant.registry;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belvaren.massistant.engine.PreferenceStore;

import java.util.Collections;
import java.util.Map;

public class RegistryCache implements RegistryStore {
	
	private static final String TAG = RegistryCache.class.getSimpleName();

	public static final String REGISTRY_CACHE_STORAGE_NAME = "variable_registry_cache_storage_name";

	private SharedPreferences prefs;

	private static volatile RegistryCache instance;

	private RegistryCache(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("Context is null");
		}
		this.prefs = context.getSharedPreferences(REGISTRY_CACHE_STORAGE_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * The first caller's context builds the instance inside a double-checked lock; later callers
	 * get the same instance and their context is ignored.
	 */
	public static RegistryCache getInstance(Context context) {
		if (instance == null) {
			synchronized (PreferenceStore.class) {
				if (instance == null) {
					instance = new RegistryCache(context);
				}
			}
		}
		return instance;
	}

	public final boolean isRegistryCacheUpdated() {
		return prefs.getBoolean("IS_REGISTRY_CACHE_UPDATED", false);
	}

	/**
	 * True only when the key exists and holds a non-null string; getString throws
	 * ClassCastException if the key holds another type.
	 */
	public final boolean hasValue(String name) {
		if (!prefs.contains(name)) {
			return false;
		} else if (prefs.getString(name, null) == null) {
			return false;
		}
		return true;
	}

	public final String getValue(String name) {
		return prefs.getString(name, null);
	}

	/**
	 * Returns false without writing when hasValue finds nothing; otherwise returns the result of
	 * the synchronous commit.
	 */
	public final boolean removeValue(String name) {
		if (name == null) {
			throw new IllegalArgumentException("name null");
		}
		if (!hasValue(name))
			return false;
		Editor e = prefs.edit();
		e.remove(name);
		return e.commit();
	}

	@Override
	public final void setObserver(RegistryObserver observer) {

	}

	@Override
	public final void saveAll(Map data) {
		if (data == null) {
			return;
		}
		Editor editor = prefs.edit();
		try {
			Object[] tmp = data.keySet().toArray();
			for (int i = 0; i < tmp.length; i++) {
				String key = (String) tmp[i];
				editor.putString(key, (String) data.get(key));
			}
		} finally {
			// This runs even if a String cast above throws, so entries already put are committed
			// along with the flag while the exception still propagates; putString with a null
			// value removes that key.
			editor.putBoolean("IS_REGISTRY_CACHE_UPDATED", true);
			editor.commit();
		}
	}

	@Override
	public final Map loadAll() {
		return Collections.emptyMap();
	}
}

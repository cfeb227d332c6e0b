/*
 * Turns a key/value map into the JSON byte payload that RegistryManager sends.
 */
package com.belvaren.massistant.registry;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RegistrySerializer {

	/**
	 * Each entry becomes an object with key and value fields, and values are converted with
	 * toString; for example, {a=1, b=null} gives [{"key":"a","value":"1"}]. The bytes use the
	 * platform default charset.
	 */
	public static byte[] toJsonBytes(Map data) throws JSONException {
		if (data == null) {
			throw new IllegalArgumentException("data can't be null");
		}
		JSONArray array = new JSONArray();
		Object[] tmp = data.keySet().toArray();
		for (int i = 0; i < tmp.length; i++) {
			String key = (String) tmp[i];
			JSONObject o = new JSONObject();
			o.put("key", key);
			// entries without a value are skipped
			if(data.get(key) == null) {
				continue;
			}
			o.put("value", data.get(key).toString());
			array.put(o);
		}
		return array.toString().getBytes();
	}
}

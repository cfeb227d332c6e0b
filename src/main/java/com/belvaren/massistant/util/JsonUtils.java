package com.belvaren.massistant.util;

import org.json.JSONObject;

public final class JsonUtils {
    private JsonUtils() {
    }

    /** The first key that is absent, null or empty in json, else null. */
    public static String findMissingKey(JSONObject json, String... keys) {
        for (String key : keys) {
            if (json.isNull(key) || json.optString(key).length() == 0) {
                return key;
            }
        }
        return null;
    }

    public static String findMissingField(JSONObject json, String... keys) {
        return findMissingKey(json, keys);
    }
}

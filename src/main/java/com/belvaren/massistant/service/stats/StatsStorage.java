package com.belvaren.massistant.service.stats;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The statistics events not yet sent (each with the time it happened), and the last time of each
 * event name, kept in the preferences file "stats".
 */
public class StatsStorage {
    private static final String PENDING = "pending";
    private static final String LAST = "last.";
    private final SharedPreferences prefs;

    public StatsStorage(Context context) {
        prefs = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
    }

    public synchronized void store(String name) {
        long now = System.currentTimeMillis();
        JSONArray pending = pending();
        try {
            pending.put(new JSONObject().put("name", name).put("time", now));
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(PENDING, pending.toString()).putLong(LAST + name, now).commit();
    }

    /** Takes the events not yet sent: each is a JSONObject {name, time}; they are not given again. */
    public synchronized List load() {
        JSONArray pending = pending();
        List events = new ArrayList();
        for (int i = 0; i < pending.length(); i++) {
            events.add(pending.optJSONObject(i));
        }
        prefs.edit().remove(PENDING).commit();
        return events;
    }

    /** The last time the event was stored, 0 if never. */
    public synchronized long getValue(String name) {
        return prefs.getLong(LAST + name, 0L);
    }

    private JSONArray pending() {
        try {
            return new JSONArray(prefs.getString(PENDING, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }
}

package com.belvaren.massistant.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.service.AnimationService;
import com.belvaren.massistant.service.assistant.VoiceProduct;
import com.belvaren.massistant.service.download.AnimationDownloadTask;
import com.belvaren.massistant.service.download.Downloader;
import com.belvaren.massistant.service.download.ServiceType;
import com.belvaren.massistant.service.download.TaskType;
import com.belvaren.massistant.service.download.VoiceDownloadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * The application's one key-value store over SharedPreferences. Plain values keep their type;
 * other objects are stored serialized, as Base64 text.
 */
public final class PreferenceStore {

    private static PreferenceStore instance;

    private final Context context;

    private final SharedPreferences preferences;

    private PreferenceStore(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("massistant", Context.MODE_PRIVATE);
    }

    /** One store per application. */
    public static synchronized PreferenceStore getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new PreferenceStore(application);
        }
        return instance;
    }

    public static PreferenceStore of(Context context) {
        return getInstance(context);
    }

    // ------------------------------------------------------------------ getters

    public Object getValue(String key, Object defaultValue) {
        Object value = preferences.getAll().get(key);
        return value == null ? defaultValue : value;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = getValue(key, null);
        return value == null ? defaultValue : value.toString();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        Object value = getValue(key, null);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return Boolean.valueOf(value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        Object value = getValue(key, null);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value instanceof String ? Long.parseLong((String) value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLongValue(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return (int) getLong(key, defaultValue);
    }

    /** The object stored by put(String, Object), or null when the key is absent. */
    public Object get(String key) throws IOException {
        Object stored = getValue(key, null);
        if (!(stored instanceof String)) {
            return null;
        }
        String text = (String) stored;
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public Object load(String key) throws IOException {
        return get(key);
    }

    public Serializable getSerializable(String key) throws IOException {
        return (Serializable) get(key);
    }

    // ------------------------------------------------------------------ setters

    public void put(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void put(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void put(String key, Long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void put(String key, Integer value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Stores the object serialized. */
    public void put(String key, Object value) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(value);
        out.close();
        put(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
    }

    public void putSerializable(String key, Serializable value) throws IOException {
        put(key, (Object) value);
    }

    public void store(String key, Object value) throws IOException {
        put(key, value);
    }

    public void putString(String key, String value) {
        put(key, value);
    }

    public void setString(String key, String value) {
        put(key, value);
    }

    public void set(String key, String value) {
        put(key, value);
    }

    public void set(String key, Boolean value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        put(key, Boolean.valueOf(value));
    }

    public void setBoolean(String key, Boolean value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, Long.valueOf(value));
    }

    public void setLongValue(String key, long value) {
        put(key, Long.valueOf(value));
    }

    /** Keeps the value's own type where SharedPreferences has one, else its text. */
    public void setValue(String key, Object value) {
        if (value instanceof Boolean) {
            put(key, (Boolean) value);
        } else if (value instanceof Integer) {
            put(key, (Integer) value);
        } else if (value instanceof Long) {
            put(key, (Long) value);
        } else {
            put(key, value == null ? null : value.toString());
        }
    }

    // ------------------------------------------------------------------ housekeeping

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public boolean hasKey(String key) {
        return contains(key);
    }

    public void commit() {
        preferences.edit().commit();
    }

    // ------------------------------------------------------------------ domain members

    public void setLastDialog(String dialog) {
        put("lastDialog", dialog);
    }

    public String getLastDialog() {
        return getString("lastDialog");
    }

    public int getGeoServiceMode() {
        return getInt("geoServiceMode", 0);
    }

    public void setGeoServiceMode(int mode) {
        put("geoServiceMode", Integer.valueOf(mode));
    }

    public void setDownloading(boolean downloading) {
        put("downloading", Boolean.valueOf(downloading));
    }

    /** The profile token that the server's download links take. */
    public String getToken() {
        return getString("profileToken");
    }

    public String getDownloadToken() {
        return getToken();
    }

    /**
     * Stores the running task and the queue (voice downloads: the product they download; animation
     * downloads: what the animations module makes their session of) and the type of the last
     * started download.
     */
    public void saveState(Downloader current, LinkedList queue, TaskType lastSubject) {
        List tasks = new LinkedList();
        if (current != null) {
            tasks.add(current);
        }
        tasks.addAll(queue);
        JSONArray items = new JSONArray();
        try {
            for (Object task : tasks) {
                if (task instanceof VoiceDownloadTask) {
                    VoiceProduct item = ((VoiceDownloadTask) task).getItem();
                    items.put(new JSONObject().put("timestamp", item.getId()).put("name", item.getName())
                            .put("path", item.getPath()).put("sampleRate", item.getSampleRate())
                            .put("price", item.getPrice()).put("language", item.getLanguage())
                            .put("category", item.getCategory()).put("description", item.getDescription()));
                } else if (task instanceof AnimationDownloadTask) {
                    AnimationDownloadTask animation = (AnimationDownloadTask) task;
                    items.put(new JSONObject().put("configId", animation.getSize2()).put("taskId", animation.getTaskId())
                            .put("owner", animation.getOwner().name()).put("name", animation.getAnimationName()));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        put("download.queue", items.toString());
        put("download.lastSubject", lastSubject == null ? null : lastSubject.name());
    }

    /** The downloads saved by saveState, as new tasks. */
    public LinkedList loadQueue(MAssistantService service) {
        LinkedList queue = new LinkedList();
        try {
            JSONArray items = new JSONArray(getString("download.queue", "[]"));
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                if (o.has("configId")) {
                    queue.add(((AnimationService) service.findService("animations")).createSession(o.getLong("configId"),
                            o.getLong("taskId"), ServiceType.valueOf(o.getString("owner")), o.optString("name", null)));
                    continue;
                }
                queue.add(new VoiceDownloadTask(service, new VoiceProduct(o.getLong("timestamp"), o.getString("name"),
                        o.getString("path"), o.getString("sampleRate"), o.getString("price"),
                        o.getString("language"), o.getString("category"), o.getString("description"))));
            }
        } catch (JSONException e) {
            remove("download.queue");
        }
        return queue;
    }
}

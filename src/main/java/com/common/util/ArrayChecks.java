package com.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;

import com.belvaren.massistant.parser.MachineHandler;
import com.belvaren.massistant.service.data.oracle.OracleReading;
import com.parsing.core.ResourceParser;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The maker's small helpers: string checks, joins, the network check and the dialog parser.
 */
public final class ArrayChecks {
    /** Event sources, lowest priority first: a later source wins over an earlier one. */
    private static final String[] SOURCES = {"renren", "odnoklassniki", "vkontakte", "facebook", "calendar", "local"};

    private ArrayChecks() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** Also empty when the string holds only blanks. */
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isAnyEmpty(String... values) {
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    public static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

    /** "true"/"false" in any case, else the default. */
    public static boolean parseBoolean(String value, boolean def) {
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        return def;
    }

    public static boolean orDefault(String value, boolean def) {
        return isEmpty(value) ? def : parseBoolean(value, def);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean hasNetwork(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }

    public static boolean is24Hour(Context context) {
        return is24HourFormat(context);
    }

    /** The device's country (upper case), or null when the locale names none. */
    public static String getDeviceCountryCode() {
        String country = Locale.getDefault().getCountry();
        return isEmpty(country) ? null : country.toUpperCase(Locale.US);
    }

    /** Rank of an event source; unknown sources rank 0. */
    public static int priority(String source) {
        for (int i = 0; i < SOURCES.length; i++) {
            if (SOURCES[i].equalsIgnoreCase(source)) {
                return i + 1;
            }
        }
        return 0;
    }

    /** The dialogs (ScriptState) of an XML stream, or null when it doesn't parse. */
    public static List parseDialogs(InputStream in) {
        MachineHandler handler = new MachineHandler();
        return ResourceParser.parse(in, handler) ? handler.getMachines() : null;
    }

    /** The horoscope of a v3/horoscope answer's data; null without data. */
    public static OracleReading fromJson(JSONObject data) throws JSONException {
        return data == null ? null : new OracleReading(data.getString("text"));
    }
}

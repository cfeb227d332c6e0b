package com.belvaren.massistant.api;

import android.location.Address;

import com.belvaren.massistant.geo.GeoResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

/**
 * Geocoding as the third-party geocoding service answered it: {country, countrycode, city, county,
 * latitude, longitude}, or null when nothing is found. That service can't be had: the answers come
 * from Android's Geocoder (GeoResult). Also a plain download of a file's bytes.
 */
public final class GeocodeApi {
    private GeocodeApi() {
    }

    /** The query is "city,+country": '+' stands for a blank, as in a URL. */
    public static JSONObject geocode(Locale locale, String query) {
        try {
            return toJson(GeoResult.getGeocoder(locale).getFromLocationName(query.replace('+', ' '), 1));
        } catch (IOException e) {
            return null;
        }
    }

    public static JSONObject reverseGeocode(Locale locale, double latitude, double longitude) {
        try {
            return toJson(GeoResult.getGeocoder(locale).getFromLocation(latitude, longitude, 1));
        } catch (IOException e) {
            return null;
        }
    }

    private static JSONObject toJson(List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        Address address = addresses.get(0);
        try {
            return new JSONObject().put("country", text(address.getCountryName()))
                    .put("countrycode", text(address.getCountryCode())).put("city", text(address.getLocality()))
                    .put("county", text(address.getAdminArea())).put("latitude", address.getLatitude())
                    .put("longitude", address.getLongitude());
        } catch (JSONException e) {
            return null;
        }
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** The body of a GET of the url; null unless the answer is 200. */
    public static byte[] loadBytes(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}

package com.belvaren.massistant.geo;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A city found by position or by (part of) its name. The maker's geo server can't be had: the
 * places come from Android's Geocoder, with the context CityService sets at its start.
 */
public class GeoResult {
    private static Context context;
    private final Address address;

    private GeoResult(Address address) {
        this.address = address;
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /** The geocoder for the locale; IllegalStateException before CityService has started. */
    public static Geocoder getGeocoder(Locale locale) {
        if (context == null) {
            throw new IllegalStateException("no context set");
        }
        return new Geocoder(context, locale);
    }

    public static List<Address> queryByLocation(double latitude, double longitude) {
        try {
            return getGeocoder(Locale.getDefault()).getFromLocation(latitude, longitude, 1);
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    public static List<Address> queryByName(String name) {
        return search(name, 1);
    }

    /** The places whose name begins with or holds the text, at most 10. */
    public static List<Address> search(String text) {
        return search(text, 10);
    }

    private static List<Address> search(String text, int count) {
        try {
            return getGeocoder(Locale.getDefault()).getFromLocationName(text, count);
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    /** The places that are cities (have a locality); empty for null. */
    public static List<GeoResult> parseList(List<Address> addresses) {
        List<GeoResult> results = new ArrayList<GeoResult>();
        for (int i = 0; addresses != null && i < addresses.size(); i++) {
            if (addresses.get(i).getLocality() != null) {
                results.add(new GeoResult(addresses.get(i)));
            }
        }
        return results;
    }

    public String getCountryName() {
        return address.getCountryName();
    }

    public String getCountryCode() {
        return address.getCountryCode();
    }

    public String getLocality() {
        return address.getLocality();
    }

    public String getAdminArea() {
        return address.getAdminArea();
    }

    public double getLatitude() {
        return address.getLatitude();
    }

    public double getLongitude() {
        return address.getLongitude();
    }
}

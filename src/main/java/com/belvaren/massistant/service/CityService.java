/*
 * Detects the device's city and exposes it through the properties and commands of a service named
 * "city". The "update" and "updateNext" commands run detectCity, which gets a network or
 * last-known location through the shared LocationManager and OneShotLocationListener.
 * collectAddress then turns that location into an MAddress using one of three geocoding back ends,
 * chosen by geoServiceMode: the Android Geocoder, GeoResult or GeocodeApi JSON. The first address
 * found is stored under "city1" in cityResults and read back by getProperty. onCreate must run
 * before any other call, because it creates the push, pushType, the location manager and the
 * tracker that the other methods dereference.
 */
package com.belvaren.massistant.service;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.TextUtils;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.api.GeocodeApi;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.geo.GeoResult;
import com.belvaren.massistant.push.NewCityPush;
import com.belvaren.massistant.service.location.BooleanHolder;
import com.belvaren.massistant.service.location.MAddress;
import com.belvaren.massistant.service.location.OneShotLocationListener;
import com.belvaren.massistant.service.profile.AssistantSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class CityService extends ServiceAdapter
{

    static final String TAG6 = CityService.class.getSimpleName();
    /**
     * Held as an Object but compared with command.equals, so it matches any command string equal
     * to "accept".
     */
    private static final Object ACCEPT_ACTION = "accept";
    /**
     * Receives every property key that contains pushType; pushType is the push's name, or "push"
     * when that name is empty.
     */
    private NewCityPush cityPush;
    private String pushType;
    private LocationManager locationManager;
    /**
     * Reset to null at the start of each detection and then filled from the newest last-known fix
     * when no other value is present.
     */
    private volatile Location lastLocation;
    /**
     * Its request status is shared by detectCity, "bgrRqstLoc" and stopLocating: 0 is the idle
     * state that every handled path returns to, and 1 is set when "bgrRqstLoc" registers the
     * listener in the background.
     */
    private OneShotLocationListener locationTracker;
    /**
     * Rebuilt as an empty list on every detectCity call; collectAddress appends at most one
     * MAddress per call, and "check" reads its first element.
     */
    private List addresses;
    /**
     * The only key written is "city1", and only when a detection finds an address, so a failed
     * detection leaves the previous city readable.
     */
    Map cityResults = new HashMap();
    /**
     * 0 selects the Android Geocoder, 1 GeoResult and 2 GeocodeApi; any other value geocodes
     * nothing. "update" loads it from PreferenceStore, "updateNext" cycles it and "accept" saves
     * it back.
     */
    private int geoServiceMode;

    public CityService(MAssistantService assistantService)
    {
        super(assistantService);
    }

    /**
     * Forward-geocodes a free-text query through GeocodeApi and maps the JSON fields country,
     * countrycode, city, county, latitude and longitude onto a new MAddress. A null response or
     * any missing or mistyped field throws inside the try, so the method returns null instead of a
     * partial address.
     */
    private static MAddress geocodeJson(Locale locale, String query)
    {
        String tag = TAG6;
        JSONObject json = GeocodeApi.geocode(locale, query);
        MAddress address;
        try
        {
            address = new MAddress(locale);
            address.setCountryName(json.getString("country"));
            address.setCountryCode(json.getString("countrycode"));
            address.setLocality(json.getString("city"));
            address.setAdminArea(json.getString("county"));
            address.setLatitude(json.getDouble("latitude"));
            address.setLongitude(json.getDouble("longitude"));
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            address = null;
        }
        return address;
    }

    /**
     * Uses the same mapping as geocodeJson for a reverse lookup, except that the coordinates are
     * copied from the input location. Only the four name fields therefore have to be present in
     * the JSON.
     */
    private static MAddress reverseGeocodeJson(Locale locale, Location location)
    {
        String tag = TAG6;
        JSONObject json = GeocodeApi.reverseGeocode(locale, location.getLatitude(), location.getLongitude());
        MAddress address;
        try
        {
            address = new MAddress(locale);
            address.setCountryName(json.getString("country"));
            address.setCountryCode(json.getString("countrycode"));
            address.setLocality(json.getString("city"));
            address.setAdminArea(json.getString("county"));
            address.setLatitude(location.getLatitude());
            address.setLongitude(location.getLongitude());
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            address = null;
        }
        return address;
    }

    /**
     * Reverse-geocodes with the platform Geocoder, asking for at most one result. A null or empty
     * list, an IOException (network or back end unavailable) or an IllegalArgumentException
     * (latitude or longitude out of range) all leave the result null.
     */
    private MAddress geocodeLocation(Locale locale, Location location)
    {
        MAddress address = null;
        String tag = TAG6;
        Geocoder geocoder = new Geocoder(context, locale);
        try
        {
            List<Address> results = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (results != null && !results.isEmpty())
            {
                address = new MAddress(results.get(0));
            } else
            {
                String noAddressTag = TAG6;
                address = null;
            }
        }
        catch (IOException ioexception)
        {
            String errorTag = TAG6;
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            String errorTag = TAG6;
        }
        return address;
    }

    /**
     * Forward counterpart of geocodeLocation for a place name; it returns null on an empty list or
     * on either exception in the same way.
     */
    private MAddress geocodeName(Locale locale, String name)
    {
        MAddress address = null;
        String tag = TAG6;
        Geocoder geocoder = new Geocoder(context, locale);
        try
        {
            List<Address> results = geocoder.getFromLocationName(name, 1);
            if (results != null && !results.isEmpty())
            {
                address = new MAddress(results.get(0));
            } else
            {
                String noAddressTag = TAG6;
                address = null;
            }
        }
        catch (IOException ioexception)
        {
            String errorTag = TAG6;
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            String errorTag = TAG6;
        }
        return address;
    }

    /**
     * Resolves a location to a city-level MAddress and appends it to addresses, or appends
     * nothing. The first switch reverse-geocodes with the back end that geoServiceMode selects.
     */
    private void collectAddress(Location location)
    {
        MAddress address = null;
        Locale locale = Locale.getDefault();
        switch (geoServiceMode)
        {
        case 0:
            address = geocodeLocation(locale, location);
            break;

        case 1:
        {
            String tag = TAG6;
            // In GeoResult mode only the first parsed result is used; a null or empty list leaves
            // address null.
            List results = GeoResult.parseList(GeoResult.queryByLocation(location.getLatitude(), location.getLongitude()));
            if (results != null && results.size() > 0)
            {
                GeoResult geoResult = (GeoResult)results.get(0);
                address = new MAddress(locale);
                address.setCountryName(geoResult.getCountryName());
                address.setCountryCode(geoResult.getCountryCode());
                address.setLocality(geoResult.getLocality());
                address.setAdminArea(geoResult.getAdminArea());
                address.setLatitude(geoResult.getLatitude());
                address.setLongitude(geoResult.getLongitude());
            }
            break;
        }

        case 2:
            address = reverseGeocodeJson(locale, location);
            break;

        default:
            break;
        }
        // A locality equal to the text "null" is treated the same as a missing or empty one.
        if (address != null && address.getLocality() != null && !address.getLocality().equals("") && !address.getLocality().equals("null"))
        {
            String tag = TAG6;
            String info = "GEO_INFO: Locality=" + address.getLocality() + " ,lat=" + address.getLatitude() + " ,long="
                    + address.getLongitude();
            // Geocode the found locality once more by its name
            switch (geoServiceMode)
            {
            case 0:
                // For mode 0 the query is "Locality, Country", e.g. "Paris, France". The forward
                // result replaces the reverse one, so if the forward lookup fails, address becomes
                // null and nothing is added even though the reverse lookup succeeded. Mode 1 skips
                // this pass and keeps its reverse result.
                String query = (new StringBuilder()).append(address.getLocality()).append(", ").append(address.getCountryName()).toString();
                address = geocodeName(locale, query);
                break;

            case 2:
                // Mode 2 joins the parts with ",+" instead, e.g. "Paris,+France".
                String jsonQuery = (new StringBuilder()).append(address.getLocality()).append(",+").append(address.getCountryName()).toString();
                address = geocodeJson(locale, jsonQuery);
                break;

            default:
                break;
            }
            if (address != null)
            {
                String resultTag = TAG6;
                String resultInfo = "GEO_INFO: Locality=" + address.getLocality() + " ,lat=" + address.getLatitude() + " ,long="
                        + address.getLongitude();
                // Only a result that survives both passes is stored; detectCity later publishes
                // element 0.
                addresses.add(address);
            }
        }
    }

    /**
     * Shows a city picker on the UI thread and blocks the calling thread until the lock is
     * notified. The callback is given the result holder and the lock, so the picker's outcome
     * arrives through result.value.
     */
    private Boolean chooseCity(Activity activity)
    {
        Object lock = new Object();
        BooleanHolder result = new BooleanHolder();
        ChooseCityCallback callback = new ChooseCityCallback(this, result, lock);
        if (activity != null)
        {
            // Wait until the chooser reports the selection
            synchronized (lock)
            {
                // The task is posted while this thread holds the monitor. Any notify must take the
                // same monitor, so it cannot slip in before lock.wait releases it.
                activity.runOnUiThread(new ShowCityPickerTask(activity, callback));
                try
                {
                    lock.wait();
                }
                catch (InterruptedException interruptedexception) { }
            }
        }
        // A null activity, an interrupted wait or a callback that never set a value all reach this
        // point and report FALSE.
        if (result.value == null)
        {
            result.value = Boolean.FALSE;
        }
        return result.value;
    }

    /**
     * Returns true when an address was found and stored as "city1". The labelled block lets the
     * already-delivered case leave early, skipping both the wait and the removal of updates.
     */
    private boolean detectCity()
    {
        boolean found = false;
        addresses = new ArrayList();
        String tag = TAG6;
        detect:
        {
            if (locationManager == null)
            {
                String noManagerTag = TAG6;
            } else
            {
                lastLocation = null;
                boolean gpsEnabled;
                try
                {
                    // A provider unknown to the device throws IllegalArgumentException and is
                    // treated as disabled.
                    gpsEnabled = locationManager.isProviderEnabled("gps");
                }
                catch (IllegalArgumentException illegalargumentexception)
                {
                    String gpsTag = TAG6;
                    gpsEnabled = false;
                }
                boolean networkEnabled;
                try
                {
                    networkEnabled = locationManager.isProviderEnabled("network");
                }
                catch (IllegalArgumentException illegalargumentexception)
                {
                    String networkTag = TAG6;
                    networkEnabled = false;
                }
                String providersTag = TAG6;
                Object[] providers = {networkEnabled, gpsEnabled};
                // With neither provider enabled, addresses stays empty and the method returns
                // false, leaving "city1" unchanged.
                if (gpsEnabled || networkEnabled)
                {
                    if (networkEnabled)
                    {
                        // Only the network provider is ever requested here; GPS contributes only
                        // through findLastKnownLocation.
                        switch (locationTracker.getRequestStatus())
                        {
                        case 0:
                            // Case 0: no request is pending, so the listener is registered on the
                            // main looper with zero minimum time and distance.
                            locationManager.requestLocationUpdates("network", 0L, 0.0F, locationTracker, Looper.getMainLooper());
                            break;

                        case 1:
                            // Case 1: a background request from "bgrRqstLoc" is still registered.
                            // It is adopted as this request by resetting the status, and it is
                            // awaited below.
                            locationTracker.setRequestStatus(0);
                            break;

                        case 2:
                            // A background request already delivered a location
                            locationTracker.setRequestStatus(0);
                            // Reads the stored fix and exits the labelled block, skipping
                            // awaitLocation and removeUpdates.
                            lastLocation = findLastKnownLocation();
                            if (lastLocation != null)
                            {
                                collectAddress(lastLocation);
                            }
                            break detect;

                        default:
                            break;
                        }
                    }
                    // Every path that reaches this point removes the updates afterwards, including
                    // the case where only GPS is enabled and nothing was requested.
                    locationTracker.awaitLocation();
                    locationManager.removeUpdates(locationTracker);
                    if (lastLocation == null)
                    {
                        // Falls back to the newest last-known fix from either provider.
                        lastLocation = findLastKnownLocation();
                    }
                    if (lastLocation != null)
                    {
                        collectAddress(lastLocation);
                    }
                }
            }
        }
        // Only the first collected address is published; when none was found, the previous "city1"
        // entry stays.
        if (addresses != null && addresses.size() != 0)
        {
            cityResults.put("city1", addresses.get(0));
            found = true;
        }
        return found;
    }

    /**
     * Returns the newer of the GPS and network last-known fixes, whichever one exists, or null.
     * Disabled or unknown providers contribute nothing.
     */
    private Location findLastKnownLocation()
    {
        boolean gpsEnabled;
        try
        {
            gpsEnabled = locationManager.isProviderEnabled("gps");
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            String tag = TAG6;
            gpsEnabled = false;
        }
        boolean networkEnabled;
        try
        {
            networkEnabled = locationManager.isProviderEnabled("network");
        }
        catch (IllegalArgumentException illegalargumentexception)
        {
            String tag = TAG6;
            networkEnabled = false;
        }
        Location lastKnownLocation;
        if (gpsEnabled)
        {
            lastKnownLocation = locationManager.getLastKnownLocation("gps");
        } else
        {
            lastKnownLocation = null;
        }
        Location networkLocation;
        if (networkEnabled)
        {
            networkLocation = locationManager.getLastKnownLocation("network");
        } else
        {
            networkLocation = null;
        }
        // Prefer the newer of both locations
        if (lastKnownLocation != null && networkLocation != null)
        {
            // Ties go to the network fix: when both times are 1000 ms, networkLocation is
            // selected.
            if (lastKnownLocation.getTime() <= networkLocation.getTime())
            {
                lastKnownLocation = networkLocation;
            }
        } else if (lastKnownLocation == null)
        {
            if (networkLocation != null)
            {
                lastKnownLocation = networkLocation;
            } else
            {
                lastKnownLocation = null;
            }
        }
        return lastKnownLocation;
    }

    /**
     * Turns a query into a city name by geocoding it through GeoResult and taking the locality. It
     * falls back to the query itself when nothing is found or the locality is null; a null query
     * returns null.
     */
    public static String extractCityName(String query)
    {
        String result;
        if (query == null)
        {
            result = null;
        } else
        {
            MAddress address = geocodeByName(Locale.getDefault(), query);
            String locality;
            if (address == null)
            {
                String notFoundTag = TAG6;
                locality = query;
            } else
            {
                locality = address.getLocality();
            }
            result = locality == null ? query : locality;
            // Strip the "город " prefix
            for (String prefix : Arrays.asList(new String[] {"\u0433\u043e\u0440\u043e\u0434 "}))
            {
                // Matching is case-insensitive and only the first occurrence counts; everything up
                // to and including it is dropped. For a prefix of length 6 found at index 2, the
                // result starts at index 8 of the original string.
                if (result.toLowerCase().contains(prefix))
                {
                    int index = result.toLowerCase().indexOf(prefix);
                    result = result.substring(prefix.length() + index, result.length());
                }
            }
            String tag = TAG6;
            Object[] request = {query, result};
        }
        return result;
    }

    /**
     * Forward lookup through GeoResult that uses only the first parsed result; any exception from
     * the query or the parsing gives null.
     */
    private static MAddress geocodeByName(Locale locale, String name)
    {
        String tag = TAG6;
        try
        {
            List results = GeoResult.parseList(GeoResult.queryByName(name));
            if (results != null && results.size() > 0)
            {
                GeoResult geoResult = (GeoResult)results.get(0);
                MAddress address = new MAddress(locale);
                address.setCountryName(geoResult.getCountryName());
                address.setCountryCode(geoResult.getCountryCode());
                address.setLocality(geoResult.getLocality());
                address.setAdminArea(geoResult.getAdminArea());
                address.setLatitude(geoResult.getLatitude());
                address.setLongitude(geoResult.getLongitude());
                return address;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return null;
    }

    @Override
    public final String getName()
    {
        return "city";
    }

    /**
     * Relies on onCreate having set pushType and cityPush, because the first test dereferences
     * pushType.
     */
    @Override
    public final Object getProperty(String key)
    {
        Object value;
        // Keys containing the push type are forwarded to the push
        if (key.contains(pushType))
        {
            // Assumes the key starts with the push type followed by one separator character: with
            // pushType "push", the key "push_title" yields "title".
            String pushKey = key.substring(pushType.length() + 1);
            value = cityPush.getProperty(pushKey);
        } else
        if (key.equals("geoservise"))
        {
            // Reports which back end geoServiceMode selects; callers must use the key spelled
            // exactly as "geoservise".
            switch (geoServiceMode)
            {
            case 0:
                value = "Google";
                break;

            case 1:
                value = "GeoService";
                break;

            case 2:
                value = "YAHOO!";
                break;

            default:
                value = "NONE";
                break;
            }
        } else
        if (key.equals("city1"))
        {
            // Returns the raw MAddress, or null before any successful detection.
            value = cityResults.get(key);
        } else
        if (key.equals("city1_name"))
        {
            MAddress address = (MAddress)cityResults.get("city1");
            if (address != null)
            {
                value = address.getLocality();
            } else
            {
                String tag = TAG6;
                value = null;
            }
        } else
        if (key.equals("city1_location"))
        {
            // Wraps the stored address in the skill variable Location type, carrying the locality,
            // latitude and longitude.
            MAddress address = (MAddress)cityResults.get("city1");
            if (address != null)
            {
                double latitude = address.getLatitude();
                double longitude = address.getLongitude();
                String locality = address.getLocality();
                value = new com.belvaren.massistant.skills.variables.types.Location(locality, latitude, longitude);
            } else
            {
                String tag = TAG6;
                value = null;
            }
        } else
        {
            value = super.getProperty(key);
        }
        return value;
    }

    @Override
    public final void setProperty(String key, Object value)
    {
        // Only push keys are handled, with the same prefix stripping as getProperty; all other
        // keys are ignored and not passed to the base class.
        if (key.contains(pushType))
        {
            String pushKey = key.substring(pushType.length() + 1);
            cityPush.setProperty(pushKey, value);
        }
    }

    @Override
    public final Object handleCommand(String command, Object argument)
    {
        Object result;
        if (command.equals("update"))
        {
            // "update" starts from the persisted mode, so a mode reached with "updateNext" is kept
            // only after "accept" saves it.
            geoServiceMode = PreferenceStore.getInstance(context).getGeoServiceMode();
            result = Boolean.valueOf(detectCity());
        } else
        if (command.equals("updateNext"))
        {
            // Switch to the next geo service, wrapping around after the last one
            int nextMode = 0;
            // Cycles 0 to 1 to 2 and back to 0. For example, mode 2 gives 3, which fails the test,
            // so the mode resets to 0.
            if (geoServiceMode + 1 <= 2)
            {
                nextMode = geoServiceMode + 1;
                geoServiceMode = nextMode;
            }
            geoServiceMode = nextMode;
            result = Boolean.valueOf(detectCity());
        } else
        if (command.equals("check"))
        {
            // "check" compares the first detected locality with the city saved in
            // AssistantSettings, using exact, case-sensitive equality. With no detection result it
            // returns TRUE; with no saved city or an empty locality it returns FALSE.
            if (addresses != null && addresses.size() != 0)
            {
                String city = AssistantSettings.getInstance((Context) service).getCity();
                if (city != null && city.length() != 0)
                {
                    String locality = ((MAddress)addresses.get(0)).getLocality();
                    result = locality != null && locality.length() != 0 ? Boolean.valueOf(locality.equals(city))
                            : Boolean.FALSE;
                } else
                {
                    result = Boolean.FALSE;
                }
            } else
            {
                result = Boolean.TRUE;
            }
        } else
        if (command.equals("isCitySet"))
        {
            String city = AssistantSettings.getInstance((Context) service).getCity();
            result = Boolean.valueOf(!TextUtils.isEmpty(city));
        } else
        if (command.equals("bgrRqstLoc"))
        {
            // "bgrRqstLoc" registers the listener without waiting and marks the request with
            // status 1, so a later detectCity adopts it or uses its fix. It returns TRUE even when
            // the network provider is off and nothing was requested.
            boolean networkEnabled = false;
            try
            {
                networkEnabled = locationManager.isProviderEnabled("network");
            }
            catch (IllegalArgumentException illegalargumentexception) { }
            if (networkEnabled)
            {
                String tag = TAG6;
                locationTracker.setRequestStatus(1);
                locationManager.requestLocationUpdates("network", 0L, 0.0F, locationTracker, Looper.getMainLooper());
            }
            result = Boolean.TRUE;
        } else
        if (command.equals(ACCEPT_ACTION))
        {
            // "accept" ends any pending background request and saves the current mode, so the next
            // "update" starts from it.
            stopLocating();
            int mode = geoServiceMode;
            PreferenceStore.getInstance(context).setGeoServiceMode(mode);
            result = Boolean.TRUE;
        } else
        {
            result = super.handleCommand(command, argument);
        }
        return result;
    }

    @Override
    public final Object invoke(Activity activity, String command, Object argument)
    {
        // "choose" can block the caller until the picker responds; see chooseCity.
        if (command.equals("choose"))
        {
            return chooseCity(activity);
        } else
        {
            return super.invoke(activity, command, argument);
        }
    }

    @Override
    public final void onCreate()
    {
        // GeoResult receives the context here, before any lookup in this class runs.
        GeoResult.setContext(context);
        cityPush = new NewCityPush(this, service);
        String name = cityPush.getName();
        pushType = TextUtils.isEmpty(name) ? "push" : name;
        String tag = TAG6;
        // The tracker is created only when a LocationManager exists. detectCity checks
        // locationManager before touching the tracker, so a missing manager makes it return false.
        locationManager = (LocationManager)context.getSystemService("location");
        if (locationManager != null)
        {
            locationTracker = new OneShotLocationListener(locationManager);
        }
    }

    @Override
    public final void onDestroy()
    {
        String tag = TAG6;
        // Unregisters the listener so that no further location callbacks reach this service.
        super.onDestroy();
        if (locationManager != null)
        {
            locationManager.removeUpdates(locationTracker);
            locationTracker = null;
        }
    }

    @Override
    public final void onPause()
    {
        // Only the push is paused; any registered location request stays in place.
        cityPush.onPause();
    }

    /**
     * Cancels a background request. Status 1 means updates are still registered, so they are
     * removed and the code falls through to reset the status to 0; status 2 only needs the reset.
     */
    public final void stopLocating()
    {
        String tag = TAG6;
        switch (locationTracker.getRequestStatus())
        {
        case 1:
            locationManager.removeUpdates(locationTracker);
            // fall through

        case 2:
            locationTracker.setRequestStatus(0);
            break;

        default:
            break;
        }
    }

}

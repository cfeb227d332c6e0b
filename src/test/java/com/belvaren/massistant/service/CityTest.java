package com.belvaren.massistant.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.RunningService;
import com.belvaren.massistant.push.BasePush;
import com.belvaren.massistant.service.profile.AssistantSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * City: found from the location, or picked in the city picker by typing part of its name; being
 * over 100 km from it posts new_city_push.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CityTest.Places.class)
public class CityTest {
    /** The device's geocoder, as its backend answers: three cities. */
    @Implements(Geocoder.class)
    public static class Places {
        private static final Object[][] CITIES = {{"Москва", 55.7558, 37.6173}, {"Санкт-Петербург", 59.9343, 30.3351},
            {"Казань", 55.7963, 49.1088}};

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            Object[] nearest = CITIES[0];
            for (Object[] city : CITIES) {
                if (distance(city, latitude, longitude) < distance(nearest, latitude, longitude)) {
                    nearest = city;
                }
            }
            List<Address> found = new ArrayList<Address>();
            found.add(address(nearest));
            return found;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            List<Address> found = new ArrayList<Address>();
            for (Object[] city : CITIES) {
                String cityName = ((String) city[0]).toLowerCase();
                if (found.size() < max && (cityName.startsWith(name.toLowerCase()) || name.toLowerCase().startsWith(cityName))) {
                    found.add(address(city));
                }
            }
            return found;
        }

        private static double distance(Object[] city, double latitude, double longitude) {
            return Math.hypot((Double) city[1] - latitude, (Double) city[2] - longitude);
        }

        private static Address address(Object[] city) {
            Address address = new Address(new Locale("ru", "RU"));
            address.setLocality((String) city[0]);
            address.setCountryName("Россия");
            address.setCountryCode("RU");
            address.setLatitude((Double) city[1]);
            address.setLongitude((Double) city[2]);
            return address;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowLocationManager locations;
    private MAssistantService service;

    @Before
    public void start() throws Exception {
        Shadows.shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = Shadows.shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        locations.setLocationEnabled(true);
        service = RunningService.start();
    }

    @Test
    public void theCityIsFoundFromTheLocation() throws Exception {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final RunningService.Dialog dialog = new RunningService.Dialog(service, "notebook_currentcity");
        Thread detecting = dialog.startThread(new Runnable() {
            @Override
            public void run() {
                dialog.getMachine().start4(null, dialog);
            }
        });
        while (detecting.isAlive()) {
            locations.simulateLocation(location(LocationManager.NETWORK_PROVIDER, 55.80, 49.12));
            ShadowLooper.idleMainLooper();
            detecting.join(20);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("Вы сейчас в городе Казань?", dialog.text());
        dialog.press("Да");
        assertEquals("Запомнила: Казань.", dialog.text());
        assertEquals("Казань", AssistantSettings.getInstance(context).getCity());
    }

    @Test
    public void theCityIsPickedByTypingPartOfItsName() throws Exception {
        service.setActivity(Robolectric.buildActivity(Activity.class).setup().get());
        final RunningService.Dialog dialog = new RunningService.Dialog(service, "notebook_currentcity");
        Thread choosing = dialog.startThread(new Runnable() {
            @Override
            public void run() {
                dialog.getMachine().start4("ВЫБОР", dialog);
            }
        });
        Dialog picker = null;
        for (int i = 0; i < 200 && picker == null; i++) {
            ShadowLooper.idleMainLooper();
            picker = ShadowDialog.getLatestDialog();
            Thread.sleep(10);
        }
        ((EditText) picker.findViewById(R.id.search_city_text)).setText("санкт");
        ListView list = (ListView) picker.findViewById(R.id.search_city_list);
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        list.performItemClick(null, 0, 0);
        choosing.join(60000);
        ShadowLooper.idleMainLooper();
        assertEquals("Запомнила: Санкт-Петербург.", dialog.text());
        assertEquals(59.9343f, AssistantSettings.getInstance(context).getLatitude(), 0.001f);
    }

    @Test
    public void beingOver100KmFromTheCityPostsNewCityPush() throws Exception {
        AssistantSettings.getInstance(context).saveLocation(context, "Россия", "RU", "Москва", "Москва", 55.7558, 37.6173);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        BasePush push = (BasePush) RunningService.field(service.findService("city"), "cityPush");
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 55.90, 37.50));
        push.execute();
        assertNull(Shadows.shadowOf(notifications).getNotification(R.raw.new_city_push));

        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location(LocationManager.GPS_PROVIDER, 59.93, 30.33));
        push.execute();
        assertNotNull(Shadows.shadowOf(notifications).getNotification(R.raw.new_city_push));
    }

    private static Location location(String provider, double latitude, double longitude) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}

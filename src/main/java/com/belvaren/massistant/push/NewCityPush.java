/*
 * Shows a dialog when the best known location is more than 100 km from the position stored in the
 * profile, or when no position is stored. Its schedule comes from the new_city_push resource, and
 * its enabled flag lives in PreferenceStore rather than the base storage.
 */
package com.belvaren.massistant.push;

import android.location.Location;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.ProfileService;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.util.LocationHelper;

public class NewCityPush extends Push {
    private LocationHelper locationProvider;

    public NewCityPush(AbstractModule state, MAssistantService service) {
        super(state, service, R.raw.new_city_push);

        this.locationProvider = LocationHelper.getInstance(service);
    }

    @Override
    public final int getRawResId() {
        return R.raw.new_city_push;
    }

    @Override
    public final void refresh() {
        ProfileService profService = (ProfileService) service.findService("profile");

        AssistantSettings settings = profService.getProfileStore();

        double lon = settings.getLongitude();
        double lat = settings.getLatitude();

        // No location available means no dialog this run.
        Location location = locationProvider.getBestLocation();
        if (location != null) {
            // 666 marks an unknown stored position
            if (lat != 666 && lon != 666) {
                double currentLog = location.getLongitude();
                double currentLat = location.getLatitude();

                float[] diff = new float[1];

                // The distance is written in metres to diff[0]; 100 * 1000 is 100 km. For example,
                // a move of 150 km shows the dialog and one of 40 km does not.
                Location.distanceBetween(lat, lon, currentLat, currentLog, diff);

                if (diff[0] > 100 * 1000) {
                    showCurrentDialog();
                }
            } else {
                showCurrentDialog();
            }
        }
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.NEW_CITY_SERVICE_ACTION";
    }

    @Override
    public final boolean isEnabled() {
        // Defaults to true when nothing is stored, unlike the base default that follows
        // isRepeating. Without a schedule the key is null.
        return PreferenceStore.getInstance(context).getBoolean(getKey("enabled"), true);
    }
}

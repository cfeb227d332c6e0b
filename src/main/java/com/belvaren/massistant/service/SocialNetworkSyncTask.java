/*
 * Background task that builds the user's profile from connected social network accounts. It visits
 * the configured networks in resource order and collects birthday, gender, name, city and country.
 * If everything except country is found, it stops city location, writes name, birthday and gender
 * to the settings, and geocodes the city to save a location. The result is TRUE only when a
 * location was saved; it is FALSE when data or the city service is missing, or when the geocode
 * finds nothing.
 */
package com.belvaren.massistant.service;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.R;
import com.belvaren.massistant.geo.GeoResult;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.service.social.BaseSocialNetwork;
import com.belvaren.massistant.service.social.UserProfile;

import java.util.List;

final class SocialNetworkSyncTask extends AsyncTask {
    private SocialNetworkService socialService;

    /* synthetic */ SocialNetworkSyncTask(SocialNetworkService socialService, byte b) {
        this(socialService);
    }

    private SocialNetworkSyncTask(SocialNetworkService socialService) {
        this.socialService = socialService;
    }

    protected final Object doInBackground(Object[] params) {
        return importSocialProfile();
    }

    private Boolean importSocialProfile() {
        String gender = null;
        String country = null;
        String city = null;
        String name = null;
        String birthday = null;
        // take each field from the first network that provides it
        for (String networkName : this.socialService.context.getResources().getStringArray(R.array.social_networks)) {
            BaseSocialNetwork network = (BaseSocialNetwork) this.socialService.networks.get(networkName);
            // Networks missing from the service's map, or without an account, are skipped.
            if (network != null) {
                UserProfile userProfile = network.getAccount();
                if (userProfile != null) {
                    // A value is checked for emptiness before it is trimmed, so a whitespace-only
                    // value becomes an empty string that a later network can still replace.
                    if (TextUtils.isEmpty(birthday) && !TextUtils.isEmpty(userProfile.getBirthday())) {
                        birthday = userProfile.getBirthday().trim();
                    }
                    if (TextUtils.isEmpty(gender) && !TextUtils.isEmpty(userProfile.getGender())) {
                        gender = userProfile.getGender().trim();
                    }
                    if (TextUtils.isEmpty(name) && !TextUtils.isEmpty(userProfile.getName())) {
                        name = userProfile.getName().trim();
                    }
                    if (TextUtils.isEmpty(city) && !TextUtils.isEmpty(userProfile.getCity())) {
                        city = userProfile.getCity().trim();
                    }
                    if (TextUtils.isEmpty(country) && !TextUtils.isEmpty(userProfile.getCountry())) {
                        country = userProfile.getCountry().trim();
                    }
                }
            }
        }
        // Country is optional because it only affects which geocode result is chosen.
        if (ArrayChecks.isAnyEmpty(name, gender, birthday, city)) {
            return Boolean.valueOf(false);
        }
        CityService cityService = (CityService) this.socialService.service.findService("city");
        if (cityService == null) {
            return Boolean.valueOf(false);
        }
        // Location tracking stops here, before any writes, even if the geocode fails later.
        cityService.stopLocating();
        // Name, birthday and gender are saved before the city lookup, so they remain stored even
        // when FALSE is returned because no match was found.
        AssistantSettings settings = AssistantSettings.getInstance((Context) this.socialService.service);
        settings.setBirthday(birthday);
        settings.setName(name);
        settings.setGender(gender);
        GeoResult geoResult;
        try {
            // Any search failure counts as no match; the first result in the profile country is used,
            // otherwise the first result.
            List results = GeoResult.parseList(GeoResult.search(city));
            // For example, with results [Paris FR, Paris US] and country "US" the second result is
            // picked; with no country the first result is used.
            geoResult = (results == null || results.isEmpty()) ? null : (GeoResult) results.get(0);
            if (geoResult != null && !TextUtils.isEmpty(country)) {
                for (Object result : results) {
                    GeoResult candidate = (GeoResult) result;
                    // The country is matched against either the result's country name or its code,
                    // ignoring case.
                    if (country.equalsIgnoreCase(candidate.getCountryName())
                            || country.equalsIgnoreCase(candidate.getCountryCode())) {
                        geoResult = candidate;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            geoResult = null;
        }
        if (geoResult != null) {
            // The raw social city string is stored alongside the resolved country, city name and
            // coordinates.
            settings.saveLocation(this.socialService.service, geoResult.getCountryName(), geoResult.getCountryCode(), city,
                    geoResult.getLocality(), geoResult.getLatitude(), geoResult.getLongitude());
            return Boolean.valueOf(true);
        }
        return Boolean.valueOf(false);

    }
}

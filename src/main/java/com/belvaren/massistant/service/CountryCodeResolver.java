/*
 * Background thread that chooses a country code, first from the device and then from the stored
 * profile, and applies default units for it. If neither source has a code, it registers the units
 * service's listener so the work finishes when the profile syncs.
 */
package com.belvaren.massistant.service;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.service.profile.AssistantSettings;

final class CountryCodeResolver extends Thread {
    private UnitsService unitsService;

    CountryCodeResolver(UnitsService unitsService) {
        this.unitsService = unitsService;
    }

    public final void run() {
        String country = ArrayChecks.getDeviceCountryCode();
        ProfileService profileService = (ProfileService) this.unitsService.service.findService("profile");
        // Without a profile service the thread ends without applying units or registering a
        // listener.
        if (profileService == null) {
            return;
        }
        AssistantSettings profileStore = profileService.getProfileStore();
        if (country == null) {
            country = profileStore.getCountryCode();
        }
        if (country != null) {
            this.unitsService.applyDefaultUnits(country);
            return;
        }
        // no country code yet: wait for the profile to provide one
        profileStore.addListener(this.unitsService.listener5);
    }
}

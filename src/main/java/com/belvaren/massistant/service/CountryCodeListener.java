/*
 * Profile listener that waits until a synced profile has a country code and then asks the units
 * service to apply default units for that country. It removes itself once units are set.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.service.profile.ProfileListener;

final class CountryCodeListener extends ProfileListener {
    private UnitsService unitsService;

    CountryCodeListener(UnitsService service) {
        unitsService = service;
    }

    /**
     * Local profile changes are ignored, and only syncs are checked.
     */
    public final void onProfileChanged(String key) {
    }

    public final void onProfileSynced(String key) {
        AssistantSettings profileStore = ((ProfileService) this.unitsService.service.findService("profile")).getProfileStore();
        // If both degree and wind speed are already set, the listener just detaches. If either is
        // missing, it stays attached until a sync brings a country code.
        if (this.unitsService.getDegree() == null || this.unitsService.getWindspeed() == null) {
            String countryCode = profileStore.getCountryCode();
            if (countryCode != null) {
                this.unitsService.applyDefaultUnits(countryCode);
                profileStore.removeListener(this);
                return;
            }
            return;
        }
        profileStore.removeListener(this);
    }
}

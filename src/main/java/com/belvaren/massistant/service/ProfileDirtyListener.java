/*
 * Sets profileDirty to true in the preference store on every profile event and then schedules a
 * profile update. A local change uses a delay of 10, and a sync uses 10800.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.engine.PreferenceStore;
import com.belvaren.massistant.service.profile.ProfileListener;

final class ProfileDirtyListener extends ProfileListener
{
    private ProfileService profileService;
    ProfileDirtyListener(ProfileService service) {
        profileService = service;
    }

    public final void onProfileSynced(String preference) {
        PreferenceStore.of(profileService.context)
                .set("profileDirty", Boolean.valueOf(true));
        profileService.scheduleProfileUpdate(10800);
    }

    public final void onProfileChanged(String preference) {
        PreferenceStore.of(profileService.context)
                .set("profileDirty", Boolean.valueOf(true));
        profileService.scheduleProfileUpdate(10);
    }
}

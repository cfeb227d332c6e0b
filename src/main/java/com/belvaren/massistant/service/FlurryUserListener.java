/*
 * Profile listener that sends the user's gender and age from the statistics hub to FlurryAgent
 * when those user properties change. Profile change and sync events are ignored.
 */
package com.belvaren.massistant.service;

import com.flurry.android.FlurryAgent;
import com.belvaren.massistant.service.profile.ProfileListener;
import com.belvaren.massistant.service.profile.UserProperty;

final class FlurryUserListener extends ProfileListener {
    private StatisticsService statisticsService;

    FlurryUserListener(StatisticsService service) {
        statisticsService = service;
    }

    protected final void onProfileSynced(String key) {
    }

    protected final void onProfileChanged(String key) {
    }

    protected final void onUserPropertyChanged(UserProperty userProperty) {
        if (userProperty == UserProperty.USER_GENDER) {
            // Gender "0" becomes byte 0, and any other value, including null, becomes byte 1.
            FlurryAgent.setGender("0".equals(statisticsService.statsHub.getGender()) ? (byte) 0 : (byte) 1);
        } else if (userProperty == UserProperty.USER_BIRTHDAY) {
            FlurryAgent.setAge(statisticsService.statsHub.getAge());
        }
    }
}

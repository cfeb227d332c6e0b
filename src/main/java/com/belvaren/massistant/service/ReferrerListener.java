package com.belvaren.massistant.service;

import com.belvaren.massistant.api.ApiRequestException;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.ApiRequest;
import com.belvaren.massistant.api.ProfileRequestListener;
import com.belvaren.tools.RefererReciever;

final class ReferrerListener implements ProfileRequestListener {
    private StatisticsService statisticsService;

    ReferrerListener(StatisticsService service) {
        statisticsService = service;
    }

    /**
     * A failed upload is ignored: the referrer stays stored for the next session.
     */
    public final void onError(ApiRequest message, ApiRequestException exception) {
    }

    /**
     * The second referrer is cleared only after the server took it.
     */
    public final void onResponse(ApiRequest message, ApiResponse response) {
        RefererReciever.clearSecondReferrer(statisticsService.context);
    }
}

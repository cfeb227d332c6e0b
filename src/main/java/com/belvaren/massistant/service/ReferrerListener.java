package com.belvaren.massistant.service;

import com.belvaren.massistant.api.ApiException2;
import com.belvaren.massistant.api.ApiResponse;
import com.belvaren.massistant.api.Message2;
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
    public final void onError(Message2 message, ApiException2 exception) {
    }

    /**
     * The second referrer is cleared only after the server took it.
     */
    public final void onResponse(Message2 message, ApiResponse response) {
        RefererReciever.clearSecondReferrer(statisticsService.context);
    }
}

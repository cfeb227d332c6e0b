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
     * Failed purchase events are ignored.
     */
    public final void onPurchaseEvent(Message2 message, ApiException2 exception) {
    }

    /**
     * The second referrer is cleared only after a completed purchase.
     */
    public final void onPurchaseComplete(Message2 message, ApiResponse response) {
        RefererReciever.clearSecondReferrer(statisticsService.context);
    }
}

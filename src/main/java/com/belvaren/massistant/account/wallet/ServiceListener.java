package com.belvaren.massistant.account.wallet;

import com.belvaren.massistant.AssistantServiceBinder;
import com.belvaren.massistant.ServiceBindingCallback;
import com.belvaren.massistant.service.StatisticsService;

/**
 * Gives the refill screen the statistics module while it is bound to the service.
 */
final class ServiceListener extends ServiceBindingCallback {
    private final RefillAccountlActivity activity;

    ServiceListener(RefillAccountlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnected(AssistantServiceBinder binder) {
        activity.statistics = (StatisticsService) binder.getService().findService("statistics");
    }

    @Override
    public void onDisconnected() {
        activity.statistics = null;
    }
}

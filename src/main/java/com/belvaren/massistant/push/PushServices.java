/*
 * Push for the ACTION_SERVICE_PUSH action. refresh shows its dialog only when the "services"
 * ServiceManager reports existNotInformed as true. isReady is fixed to true, so readiness does not
 * depend on any state of this object.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.ServiceManager;
import com.belvaren.massistant.service.AbstractModule;

public class PushServices extends Push {
    public PushServices(AbstractModule module, MAssistantService service) {
        super(module, service, R.raw.push_services);
    }

    @Override
    public final int getRawResId() {
        return R.raw.services_connect;
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ACTION_SERVICE_PUSH";
    }

    @Override
    public final void refresh() {
        if (((ServiceManager) service.findService("services")).existNotInformed()) {
            showCurrentDialog();
        }
    }

    @Override
    public final boolean isReady() {
        return true;
    }
}

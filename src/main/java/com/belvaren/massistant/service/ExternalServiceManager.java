/*
 * Registers a service under the name "external_service_manager" whose onCreate does nothing,
 * leaving all other behaviour to ServiceAdapter.
 */
package com.belvaren.massistant.service;

import com.belvaren.massistant.MAssistantService;

public class ExternalServiceManager extends ServiceAdapter {

    public ExternalServiceManager(MAssistantService service) {
        super(service);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public String getName() {
        return "external_service_manager";
    }
}

/*
 * Push variant bound to a subclass news service, with its own action string and raw resource.
 * refresh looks that service up by name through the host service and shows the current dialog only
 * when the service's isUpdateRequired returns true.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.SamsungNewsService;
import com.belvaren.massistant.service.AbstractModule;

public class SamsungNewsPush extends Push {
    private static final String ACTION_PUSH = "com.belvaren.massistant.ACTION_SAMSUNG_NEWS_PUSH";

    private final MAssistantService service;

    public SamsungNewsPush(AbstractModule serviceHost, MAssistantService service) {
        super(serviceHost, service, R.raw.news_samsung_push);
        this.service = service;
    }

    @Override
    public int getRawResId() {
        return R.raw.news_samsung_push;
    }

    @Override
    public String getAction() {
        return ACTION_PUSH;
    }

    @Override public void refresh() {
        // The name must resolve to an instance of the subclass service, or the cast throws
        // ClassCastException.
        SamsungNewsService service = (SamsungNewsService) this.service.findService("newsSamsung");
        // SamsungNewsService.isUpdateRequired returns false, so with the shown code this never
        // calls showCurrentDialog.
        if (service.isUpdateRequired()) showCurrentDialog();
    }
}

/*
 * Fires on the events_push schedule, syncs events through the events service and shows the dialog
 * when removeExpiredEvents() reports true. Its sync map import and export use the base behaviour
 * unchanged.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.service.AbstractModule;
import com.belvaren.massistant.service.EventsService;

import java.util.Map;

public class EventPush extends Push {
    public EventPush(AbstractModule state, MAssistantService service) {
        super(state, service, R.raw.events_push);
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ACTION_EVENT_PUSH";
    }

    @Override
    public final void refresh() {
        // Every run syncs first, so the expiry check sees fresh events.
        EventsService service = (EventsService) this.service.findService("events");
        service.syncEvents();

        if (service.removeExpiredEvents()) {
            showCurrentDialog();
        }
    }

    @Override
    public final int getRawResId() {
        return R.raw.events_push;
    }

    @Override
    public final String getConnectionState() {
        return "events_push_connect.\u041f";
    }

    @Override
    public final Map loadAll() {
        return super.loadAll();
    }

    @Override
    public final void saveAll(Map items) {
        super.saveAll(items);
    }
}

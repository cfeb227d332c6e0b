/*
 * Turns a semicolon-separated string into an ongoing notification and shows it through
 * NotificationStore. The first field is resolved through ValueResolver and becomes the
 * notification id suffix. The next three fields are also resolved and give the ticker, title and
 * message. The fifth field is the state and is used as written.
 */
package com.belvaren.massistant.command;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.notification.NotificationItem;
import com.belvaren.massistant.notification.NotificationStore;
import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Shows an ongoing task notification described by a semicolon-separated string.
 */
public final class TaskRunner implements Action {

    private MAssistantService service;

    public TaskRunner(MAssistantService service) {
        this.service = service;
    }

    @Override
    public final void execute2(Object argument, ActionCallback callback) {
        // The cast has no check, so a non-String argument throws ClassCastException.
        final String schedule = (String) argument;

        scheduleTask(schedule);
    }

    public final void scheduleTask(final String schedule) {
        // parse
        String[] parts = schedule.split(";");
        String taskDefinition = (String) ValueResolver.resolve(service, parts[0]);
        // If the first field resolves to t1, the id is com.belvaren.massistant.task.t1.
        NotificationItem n = new NotificationItem(String.format("com.belvaren.massistant.task.%s", taskDefinition));

        n.setTicker(String.valueOf(ValueResolver.resolve(service, parts[1])));
        n.setTitle(String.valueOf(ValueResolver.resolve(service, parts[2])));
        n.setMessage(String.valueOf(ValueResolver.resolve(service, parts[3])));
        n.setState(parts[4]);
        NotificationStore ns = NotificationStore.getInstance(service);
        ns.showOngoing(service, n);
    }
}

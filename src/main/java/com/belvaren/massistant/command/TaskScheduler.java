/*
 * Builds a task notification from seven semicolon-separated fields and adds it through
 * NotificationStore.addNotification rather than showing it as ongoing. Only the first field, the
 * id suffix, goes through ValueResolver; the ticker, title, message and state are used as written.
 */
package com.belvaren.massistant.command;

import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.notification.NotificationItem;
import com.belvaren.massistant.notification.NotificationStore;
import com.belvaren.massistant.service.social.ActionCallback;

/**
 * Adds a task notification described by a semicolon-separated string.
 */
public final class TaskScheduler implements Action {

    private MAssistantService service;

    public TaskScheduler(MAssistantService service) {
        this.service = service;
    }

    @Override
    public final void execute2(Object argument, ActionCallback callback) {
        final String command = (String) argument;

        // parse
        String[] parts = command.split(";");
        String taskDefinition = (String) ValueResolver.resolve(service, parts[0]);
        NotificationItem n = new NotificationItem(String.format("com.belvaren.massistant.task.%s", taskDefinition));

        n.setTicker(parts[1]);
        n.setTitle(parts[2]);
        n.setMessage(parts[3]);
        n.setState(parts[4]);
        // Priority and lifetime must be plain integers, or NumberFormatException is thrown;
        // lifetime is parsed as an int and widened to long, so it cannot exceed Integer.MAX_VALUE.
        n.setPriority(Integer.parseInt(parts[5]));
        n.setLifetime((long) Integer.parseInt(parts[6]));

        NotificationStore ns = NotificationStore.getInstance(service);
        ns.addNotification(service, n);
    }
}

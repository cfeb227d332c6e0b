/*
 * Supplies a raw List of events, shaped like EventManager.getEvents.
 */
package com.belvaren.massistant.service.events;

import java.util.List;

public interface EventProvider {
    List getEvents();
}

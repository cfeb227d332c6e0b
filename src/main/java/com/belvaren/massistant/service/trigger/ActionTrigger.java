package com.belvaren.massistant.service.trigger;

/**
 * Something ActionScheduler runs at a set time; getAction() is its key there.
 */
public interface ActionTrigger {
    String getAction();

    void execute();
}

/*
 * Base for Runnables that can be held in pendingActions. Each carries a fixed blocking flag chosen
 * by its subclass.
 */
package com.belvaren.massistant;

abstract class SchedulableTask implements Runnable
{
    private boolean blocking;

    public SchedulableTask(boolean blocking)
    {
        this.blocking = blocking;
    }
    
    public final boolean isBlocking()
    {
        return blocking;
    }
}

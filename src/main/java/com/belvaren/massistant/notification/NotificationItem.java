/*
 * Serializable record of one notification. Action and id are fixed when the item is built, while
 * title, ticker, message, state, priority, lifetime and expiry are set afterwards.
 * NotificationStore reads these values to build the system notification and its intents, and
 * persists whole items to a file.
 */
package com.belvaren.massistant.notification;

import java.io.Serializable;

public final class NotificationItem implements Serializable {

    private final String action;
    /**
     * Key used both as the system notification id and as the value in the store's expiry map.
     */
    private final int id;

    private String title;

    private String ticker;

    private String message;

    private String state;

    private int priority;

    /**
     * Seconds; NotificationStore replaces any value of zero or less with its default.
     */
    private long lifetime;

    /**
     * Absolute time in epoch milliseconds, filled in by NotificationStore when the item is added.
     */
    private long expiry;

    public NotificationItem(String action, int id) {
        this.id = id;
        this.action = action;
    }

    public NotificationItem(String action) {
        // Derives the id from the action, so two items with equal action strings share an id and
        // replace each other; action must not be null here.
        this.id = action.hashCode();
        this.action = action;
    }

    public final int getId() {
        return id;
    }

    public final String getAction() {
        return action;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String newTitle) {
        this.title = newTitle;
    }

    public final String getTicker() {
        return ticker;
    }

    public final void setTicker(String newTitle) {
        this.ticker = newTitle;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String newText) {
        this.message = newText;
    }

    public final String getState() {
        return state;
    }

    public final void setState(String newState) {
        this.state = newState;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setPriority(int newPrio) {
        this.priority = newPrio;
    }

    public final long getLifetime() {
        return lifetime;
    }

    /**
     * Sets lifetime of notification in seconds
     *
     * @param lifetime lifetime of a notification in seconds
     */
    public final void setLifetime(long lifetime) {
        this.lifetime = lifetime;
    }

    public final void setExpiry(final long expiry) {
        this.expiry = expiry;
    }

    public final long getExpiry() {
        return expiry;
    }
}

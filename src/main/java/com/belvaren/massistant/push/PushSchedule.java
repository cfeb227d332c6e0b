/*
 * Serializable data holder describing one push: its texts (title, message, summary, category,
 * detail, link, icon name), a date window, repeat settings, priority and a list of periods. It has
 * no logic. Getters and setters read and write the fields directly without copying, so callers
 * share the Calendar and List objects they pass in.
 */
package com.belvaren.massistant.push;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class PushSchedule implements Serializable {
    private String category;
    private String detail;
    private int count;
    protected Calendar startDate;
    protected Calendar endDate;
    protected String title;
    private String message;
    private String summary;
    protected String iconName;
    /**
     * There is only a setter in this class; subclasses and same-package code read the value
     * through the protected field.
     */
    protected Calendar lastShown;
    /**
     * The default of 86,400 is one day counted in seconds (24 × 60 × 60).
     */
    protected long interval = 24 * 60 * 60;
    /**
     * Backs getTimestamp and setTimestamp; no other accessor touches it, and it starts at 0.
     */
    protected long minDelaySeconds;
    private String link;
    /**
     * Kept separately from repeatCount; nothing in this class ties the flag to the count.
     */
    private boolean repeating;
    /**
     * Defaults to 1, while count and priority default to 0.
     */
    protected int repeatCount = 1;
    private int priority;
    /**
     * Raw List, so any element type can be stored; getPeriods returns the same instance that was
     * set, or null if none was set.
     */
    private List periods;

    public final List getPeriods() {
        return periods;
    }

    public final void setPeriods(List periods) {
        this.periods = periods;
    }

    public final int getRepeatCount() {
        return repeatCount;
    }

    public final void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final Calendar getStartDate() {
        return startDate;
    }

    public final void setStartDate(Calendar startDate) {
        this.startDate = startDate;
    }

    public final Calendar getEndDate() {
        return endDate;
    }

    public final void setEndDate(Calendar endDate) {
        this.endDate = endDate;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final long getInterval() {
        return interval;
    }

    public final void setInterval(long interval) {
        this.interval = interval;
    }

    public final String getMessage() {
        return message;
    }

    public final void setMessage(String message) {
        this.message = message;
    }

    public final String getSummary() {
        return summary;
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    public final String getCategory() {
        return category;
    }

    public final void setCategory(String category) {
        this.category = category;
    }

    public final String getLink() {
        return link;
    }

    public final void setLink(String link) {
        this.link = link;
    }

    public final String getDetail() {
        return detail;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    public final String getIconName() {
        return iconName;
    }

    public final void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public final long getTimestamp() {
        return minDelaySeconds;
    }

    public final void setTimestamp(long millis) {
        minDelaySeconds = millis;
    }

    public final boolean isRepeating() {
        return repeating;
    }

    public final void setRepeating(boolean value) {
        repeating = value;
    }

    public final void setLastShown(Calendar time) {
        lastShown = time;
    }
}

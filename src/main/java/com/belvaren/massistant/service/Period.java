/*
 * Time ranges whose toString returns the lowercase word, for example "week" for WEEK.
 */
package com.belvaren.massistant.service;

public enum Period {
    TODAY("today"),
    WEEK("week"),
    MONTH("month");

    private String text;

    Period(String value) {
        this.text = value;
    }

    public final String toString() {
        return text;
    }
}

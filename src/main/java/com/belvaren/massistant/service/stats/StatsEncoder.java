package com.belvaren.massistant.service.stats;

import org.json.JSONArray;

import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * The body of the statistics upload: the events of StatsStorage.load() as a JSON array
 * [{"name", "time"}], UTF-8.
 */
public class StatsEncoder {
    private final List events;

    public StatsEncoder(List events) {
        this.events = events;
    }

    public byte[] encode() {
        try {
            return new JSONArray(events).toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.belvaren.sdk.monetization.sms;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The SMS payments waiting for their outcome, by uuid: the payload, whether the SMS was
 * delivered, answered and confirmed over HTTP, and the time after which waiting ends.
 */
public final class SmsStateStore {
    /** How long an SMS payment waits for its delivery, answer and confirmation (the SDK polls every 5 s). */
    static final long WAIT_MILLIS = 20000L;

    private static final class Entry {
        String payload;
        boolean delivered;
        boolean answered;
        boolean httpConfirmed;
        Date deadline;
    }

    private final Map<String, Entry> entries = new HashMap<String, Entry>();

    public synchronized void addEntry(String uuid, String payload) {
        Entry entry = new Entry();
        entry.payload = payload;
        entry.deadline = new Date(System.currentTimeMillis() + WAIT_MILLIS);
        entries.put(uuid, entry);
    }

    public synchronized boolean containsEntry(String uuid) {
        return uuid != null && entries.containsKey(uuid);
    }

    public synchronized String getPayload(String uuid) {
        Entry entry = uuid == null ? null : entries.get(uuid);
        return entry == null ? null : entry.payload;
    }

    public synchronized void removeEntry(String uuid) {
        entries.remove(uuid);
    }

    /** A copy, so that entries may be removed while it is walked. */
    public synchronized Set getEntryIds() {
        return new HashSet<String>(entries.keySet());
    }

    public synchronized void markSent(String uuid) {
        Entry entry = entries.get(uuid);
        if (entry != null) {
            entry.delivered = true;
        }
    }

    public synchronized boolean isDelivered(String uuid) {
        Entry entry = entries.get(uuid);
        return entry != null && entry.delivered;
    }

    public synchronized boolean markAnswered(String uuid) {
        Entry entry = uuid == null ? null : entries.get(uuid);
        if (entry == null) {
            return false;
        }
        entry.answered = true;
        return true;
    }

    public synchronized boolean isAnswered(String uuid) {
        Entry entry = entries.get(uuid);
        return entry != null && entry.answered;
    }

    public synchronized void markHttpConfirmed(String uuid) {
        Entry entry = entries.get(uuid);
        if (entry != null) {
            entry.httpConfirmed = true;
        }
    }

    public synchronized boolean isHttpConfirmed(String uuid) {
        Entry entry = entries.get(uuid);
        return entry != null && entry.httpConfirmed;
    }

    /** Now, for an entry no longer waited for. */
    public synchronized Date getDeadline(String uuid) {
        Entry entry = entries.get(uuid);
        return entry == null ? new Date() : entry.deadline;
    }
}

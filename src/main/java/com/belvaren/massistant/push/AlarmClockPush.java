package com.belvaren.massistant.push;

import android.content.Intent;
import android.net.Uri;

import com.belvaren.massistant.AlarmActivity;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.alarm.AlarmType;
import com.belvaren.massistant.service.AlarmClockController;
import com.belvaren.massistant.service.AlarmClockService;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * One alarm of the "alarmClock" module: rings at its time ("timeStart", from its raw schedule
 * until the dialog sets it) on its week days (bit 0 Monday to bit 6 Sunday; none set is every
 * day). On its trigger it opens AlarmActivity; once the alarm is cancelled it is set for its next
 * day. Its days and sound are kept as "&lt;name&gt;.days" and "&lt;name&gt;.ringtone".
 */
public final class AlarmClockPush extends Push {
    private final AlarmClockService alarms;
    private final AlarmClockController controller;
    private final int rawId;
    private final int titleId;
    private final AlarmType type;
    /** The settings of this alarm sent to the registry besides the push's own. */
    private final Set keys = new HashSet();
    final Updater updater = new Updater();

    public AlarmClockPush(AlarmClockService alarms, MAssistantService service, AlarmClockController controller,
            int rawId, int titleId, AlarmType type) {
        super(alarms, service, rawId);
        this.alarms = alarms;
        this.controller = controller;
        this.rawId = rawId;
        this.titleId = titleId;
        this.type = type;
    }

    @Override
    public final String getAction() {
        return "com.belvaren.massistant.ACTION_" + getName().toUpperCase(Locale.US);
    }

    @Override
    public final int getRawResId() {
        return rawId;
    }

    @Override
    public final String getTitle() {
        return context.getString(titleId);
    }

    /** It is time: the alarm rings on AlarmActivity until snoozed or cancelled. */
    @Override
    public final void refresh() {
        alarms.startAlarm();
        Intent intent = new Intent(context, AlarmActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("push_name", getName());
        intent.putExtra("alarm_type", type.name());
        intent.putExtra("ringtone", getRingtoneUri());
        context.startActivity(intent);
        controller.runWhenFinished(new AlarmClockRefresher(this));
    }

    @Override
    protected final void scheduleNext() {
        scheduler.schedule(this, getNextAlarmTime());
    }

    /** Rings at that time, unless switched off meanwhile. */
    public final void scheduleAt(long millis) {
        if (isEnabled()) {
            scheduler.schedule(this, millis);
        }
    }

    /** The first time after now at the alarm's hour and minute on one of its days. */
    public final long getNextAlarmTime() {
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis((Long) getProperty("timeStart"));
        Calendar now = Calendar.getInstance();
        Calendar when = (Calendar) now.clone();
        when.set(Calendar.HOUR_OF_DAY, time.get(Calendar.HOUR_OF_DAY));
        when.set(Calendar.MINUTE, time.get(Calendar.MINUTE));
        when.set(Calendar.SECOND, 0);
        when.set(Calendar.MILLISECOND, 0);
        int days = getSelectedDays() & 0x7f;
        // Monday (2) is bit 0, Sunday (1) bit 6
        while (!when.after(now) || (days != 0 && (days >> ((when.get(Calendar.DAY_OF_WEEK) + 5) % 7) & 1) == 0)) {
            when.add(Calendar.DAY_OF_MONTH, 1);
        }
        return when.getTimeInMillis();
    }

    public final byte getSelectedDays() {
        String days = getString(getKey("days"));
        return days == null ? (byte) 0x7f : Byte.parseByte(days);
    }

    public final void setDays(byte days) {
        setString(getKey("days"), Byte.toString(days));
    }

    public final Uri getRingtoneUri() {
        String uri = getString(getKey("ringtone"));
        return uri == null ? null : Uri.parse(uri);
    }

    public final void setRingtone(Uri uri) {
        setString(getKey("ringtone"), uri.toString());
    }

    final void registerKey(String key) {
        keys.add(key);
    }

    @Override
    public final Map loadAll() {
        Map items = super.loadAll();
        for (Iterator i = keys.iterator(); i.hasNext();) {
            String key = getKey((String) i.next());
            items.put(key, getString(key));
        }
        return items;
    }

    @Override
    public final void saveAll(Map items) {
        super.saveAll(items);
        String[] settings = {"days", "ringtone"};
        for (int i = 0; i < settings.length; i++) {
            String value = (String) items.get(getKey(settings[i]));
            if (value != null) {
                setString(getKey(settings[i]), value);
                registerKey(settings[i]);
            }
        }
        reschedule();
    }

    /** Tells the registry this alarm's settings changed, so they are sent to the server. */
    final class Updater {
        final void update() {
            if (listener != null) {
                listener.onRegistryUpdated(AlarmClockPush.this);
            }
        }
    }
}

/*
 * Plans when each reminder should fire and hands that moment to the shared ActionScheduler. The
 * schedule definition is either the first entry parsed from a raw resource or a PushSchedule
 * passed in. Per-instance overrides such as time window, count, intervals, enabled, informed, last
 * run time and change time sit in subclass storage under keys prefixed with the schedule title.
 * When the scheduler fires, execute() checks the minimal delay, calls the subclass refresh(),
 * records the run and chains the next schedule. loadAll() and saveAll() export and import that
 * state, including the schedule itself serialized as Base64.
 */
package com.belvaren.massistant.push;

import android.content.res.Resources;
import android.util.Base64;

import com.belvaren.massistant.ActionScheduler;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.engine.ValueResolver;
import com.belvaren.massistant.notification.NotificationItem;
import com.belvaren.massistant.notification.NotificationStore;
import com.belvaren.massistant.service.ServiceAdapter;
import com.belvaren.massistant.service.ServiceReadiness;
import com.belvaren.massistant.service.StatisticsService;
import com.belvaren.massistant.service.trigger.ActionTrigger;
import com.belvaren.massistant.util.AppConfig;
import com.belvaren.massistant.util.AppSettings;
import com.belvaren.massistant.util.DateUtils;
import com.parsing.core.ResourceParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public abstract class BasePush extends ServiceAdapter implements ActionTrigger, Comparable {
    protected static final String logTag = Push.class.getSimpleName();

    private static final Random random = new Random();

    private final String id;

    private ServiceReadiness status;

    protected ActionScheduler scheduler;

    protected PushSchedule pushInfo;

    /**
     * Sorts by priority, highest first: with this at 2 and the other at 5 the result is 5 - 2 = 3,
     * so this sorts after the other. A null argument yields 1.
     */
    @Override
    public int compareTo(Object o) {
        BasePush push = (BasePush) o;
        return push == null ? 1 : push.getPriority2() - getPriority2();
    }

    /**
     * The delegated constructor may already schedule before status is assigned here; nothing in
     * scheduling reads status.
     */
    public BasePush(String id, ServiceReadiness status, MAssistantService service, int resId) {
        this(id, service, resId);
        this.status = status;
    }

    /**
     * Takes a ready-made schedule and, unlike the resource constructor, never schedules on its
     * own.
     */
    public BasePush(String id, ServiceReadiness status, MAssistantService service, PushSchedule pushInfo) {
        this(id, service);

        this.pushInfo = pushInfo;
        this.status = status;
    }

    private BasePush(String id, MAssistantService service) {
        super(service);

        this.id = id;

        this.scheduler = service.getScheduler();
    }

    /**
     * With a resource id of zero or less, debuggable builds throw and release builds leave
     * pushInfo null, so the instance stays inert. A missing resource or an empty parse result also
     * leaves it null and returns without scheduling. Only the first parsed entry is used.
     */
    private BasePush(String id, MAssistantService service, int resId) {
        this(id, service);

        if (resId <= 0) {
            if (AppConfig.isDebuggable(service)) {
                throw new RuntimeException(String.format("Invalid dialog id [%s] for push %s", resId, getClass().getName()));
            }
        } else {
            try {
                List<PushSchedule> parsed = ResourceParser.parseList(service.getResources().openRawResource(resId));

                pushInfo = parsed != null && !parsed.isEmpty() ? parsed.get(0) : null;

                if (pushInfo == null) {
                    return;
                }
            } catch (Resources.NotFoundException ex) {
                return;
            }

            // isEnabled() may be overridden and runs here before the subclass constructor has
            // assigned its fields.
            if (isEnabled()) {
                scheduleNext();
            }
        }
    }

    public final void cancelSchedule() {
        scheduler.cancel(this);

        logSchedule("cancel", pushInfo, null);
    }

    /**
     * A lower bound of 0 means no earliest time is imposed.
     */
    protected void scheduleNext() {
        scheduleIfDue(0);
    }

    /**
     * `from` is the earliest acceptable run time in epoch millis, or 0 for none. With a non-empty
     * interval list, a random minute inside the next usable interval is picked. Otherwise the
     * start time, with or without an end time, is used. With neither intervals nor a start time
     * nothing is scheduled.
     */
    protected void scheduleFrom(long from) {
        List<DateRange> periods;

        if (pushInfo == null) {
            periods = null;
        } else {
            List<DateRange> namePeriods = null;

            // A stored interval spec wins over the schedule's own periods; if it is absent or
            // parses to null, the schedule's periods are used.
            String periodsSpec = getString(getKey("intervals"));

            if (periodsSpec != null) {
                namePeriods = DateRange.parseRanges(periodsSpec);
            }

            periods = namePeriods == null ? pushInfo.getPeriods() : namePeriods;
        }

        if (periods == null || periods.isEmpty()) {
            Calendar timeStart = getTimeStart();

            if (timeStart != null) {
                Calendar timeEnd = getTimeEnd();

                Calendar now = Calendar.getInstance();

                Calendar when = Calendar.getInstance();

                // May push the date forward by the days still owed for a multi-day priority, or
                // onto a future lastShown date.
                adjustForRunCount(when);

                if (timeEnd == null) {
                    // Single daily time, today or else tomorrow. Start 09:30 and now 10:00 gives
                    // 09:30 tomorrow; it also moves a day when earlier than `from`.
                    when.set(Calendar.HOUR_OF_DAY, timeStart.get(Calendar.HOUR_OF_DAY));
                    when.set(Calendar.MINUTE, timeStart.get(Calendar.MINUTE));
                    when.set(Calendar.SECOND, 0);

                    if (!when.after(now) || when.getTimeInMillis() < from) {
                        when.add(Calendar.DAY_OF_MONTH, 1);
                    }
                } else {
                    Integer count = getCount();

                    // The window is cut into count + 1 equal parts. Start 08:00, end 20:00 and
                    // count 3 give 720 / 4 = 180 minutes, so slots fall at 11:00, 14:00, 17:00 and
                    // 20:00. The max(1, ...) keeps the loop moving when the window is empty or
                    // reversed.
                    int timeDelta = (timeEnd.get(Calendar.HOUR_OF_DAY) * 60 + timeEnd.get(Calendar.MINUTE)) -
                            (timeStart.get(Calendar.HOUR_OF_DAY) * 60 + timeStart.get(Calendar.MINUTE));

                    int interval = Math.max(1, timeDelta / (count + 1));

                    when.set(Calendar.HOUR_OF_DAY, timeStart.get(Calendar.HOUR_OF_DAY));
                    when.set(Calendar.MINUTE, timeStart.get(Calendar.MINUTE));
                    when.set(Calendar.SECOND, 0);

                    // first slot after start that is at least 20 minutes ahead
                    do {
                        when.add(Calendar.MINUTE, interval);
                    } while (when.before(now) || (when.getTimeInMillis() - now.getTimeInMillis()) / (60 * 1000) < 20 ||
                            (from > 0 && when.getTimeInMillis() < from));

                    // The end of the window is taken on the same adjusted date as `when`.
                    Calendar endOfDay = Calendar.getInstance();
                    adjustForRunCount(endOfDay);

                    endOfDay.set(Calendar.HOUR_OF_DAY, timeEnd.get(Calendar.HOUR_OF_DAY));
                    endOfDay.set(Calendar.MINUTE, timeEnd.get(Calendar.MINUTE));
                    endOfDay.set(Calendar.SECOND, 0);

                    // Past the window end, the time goes back to the first slot after start and
                    // moves to the next day when that slot lies inside the window.
                    if (when.after(endOfDay)) {
                        when.set(Calendar.HOUR_OF_DAY, timeStart.get(Calendar.HOUR_OF_DAY));
                        when.set(Calendar.MINUTE, timeStart.get(Calendar.MINUTE));
                        when.set(Calendar.SECOND, 0);

                        when.add(Calendar.MINUTE, interval);

                        if (!when.after(endOfDay)) {
                            when.add(Calendar.DAY_OF_MONTH, 1);
                        }
                    }

                    // The difference of two uniform values in [0, 1), scaled by 20, falls in (-20,
                    // 20) minutes and truncates toward zero. For example, 0.7 - 0.2 = 0.5 gives 10
                    // minutes later. This shift comes after the 20-minute check above.
                    long delta = (long) ((Math.random() - Math.random()) * 20);
                    when.add(Calendar.MINUTE, (int) delta);
                }

                scheduler.schedule(this, when.getTimeInMillis());

                logSchedule("schedule (no intervals)", pushInfo, when.getTime());
            }
        } else {
            // Sorting in DateRange's natural order decides both which interval the loop meets
            // first and which one serves as the next-day fallback.
            Collections.sort(periods);

            Calendar when = Calendar.getInstance();

            adjustForRunCount(when);

            Calendar now = Calendar.getInstance();
            // Given `from`, intervals are judged against that moment instead of the clock, by hour
            // and minute only.
            if (from > 0) {
                now.setTimeInMillis(from);
            }

            Calendar lastRun;

            // The last run counts only if it fell on the same calendar day as `when`. Its purpose
            // is to skip the interval that already ran today.
            long lastRunTime = getLastRunTime();
            if (lastRunTime != -1) {
                lastRun = Calendar.getInstance();

                lastRun.setTimeInMillis(lastRunTime);

                if (!(lastRun.get(Calendar.YEAR) == when.get(Calendar.YEAR) &&
                        lastRun.get(Calendar.DAY_OF_YEAR) == when.get(Calendar.DAY_OF_YEAR))) {
                    lastRun = null;
                }
            } else {
                lastRun = null;
            }

            DateRange nextPeriod = null;

            // Picks the first interval that has not ended by `now` and does not contain today's
            // last run, with both ends inclusive. For example, with 09:00-11:00 and 14:00-16:00,
            // now 10:00 and a last run at 09:40, the second interval is chosen.
            for (DateRange period : periods) {
                if (period.end.get(Calendar.HOUR_OF_DAY) < now.get(Calendar.HOUR_OF_DAY) ||
                        (period.end.get(Calendar.HOUR_OF_DAY) == now.get(Calendar.HOUR_OF_DAY) &&
                                period.end.get(Calendar.MINUTE) < now.get(Calendar.MINUTE))) {
                    continue;
                }

                if (lastRun == null ||
                        !((period.start.get(Calendar.HOUR_OF_DAY) < lastRun.get(Calendar.HOUR_OF_DAY) ||
                                (period.start.get(Calendar.HOUR_OF_DAY) == lastRun.get(Calendar.HOUR_OF_DAY) && period.start.get(Calendar.MINUTE) <= lastRun.get(Calendar.MINUTE))) &&
                                (period.end.get(Calendar.HOUR_OF_DAY) > lastRun.get(Calendar.HOUR_OF_DAY) ||
                                        (period.end.get(Calendar.HOUR_OF_DAY) == lastRun.get(Calendar.HOUR_OF_DAY) &&
                                                period.end.get(Calendar.MINUTE) >= lastRun.get(Calendar.MINUTE))))) {
                    nextPeriod = period;
                    break;
                }
            }

            Calendar periodStart;

            // No usable interval is left today, so the first interval is taken tomorrow.
            if (nextPeriod == null) {
                nextPeriod = periods.get(0);
                periodStart = nextPeriod.start;
                when.add(Calendar.DATE, 1);
            } else {
                // When the chosen interval has already begun by the wall clock (not by `from`),
                // the random draw starts at the current time rather than the interval start.
                Calendar nullPeriodCal = Calendar.getInstance();

                if (!(nextPeriod.start.get(Calendar.HOUR_OF_DAY) >= nullPeriodCal.get(Calendar.HOUR_OF_DAY) &&
                        (nextPeriod.start.get(Calendar.HOUR_OF_DAY) != nullPeriodCal.get(Calendar.HOUR_OF_DAY) ||
                                nextPeriod.start.get(Calendar.MINUTE) > nullPeriodCal.get(Calendar.MINUTE)))) {
                    periodStart = nullPeriodCal;
                } else {
                    periodStart = nextPeriod.start;
                }
            }

            // Minutes from the draw start to the interval end; the offset is drawn from [0,
            // range). For example, 14:20 to 16:00 gives 100, so the time lands between 14:20 and
            // 15:59. An empty or negative range puts it exactly at the start.
            int range = (nextPeriod.end.get(Calendar.HOUR_OF_DAY) - periodStart.get(Calendar.HOUR_OF_DAY)) * 60 +
                    nextPeriod.end.get(Calendar.MINUTE) - periodStart.get(Calendar.MINUTE);

            int nextInt;
            if (range > 0) {
                nextInt = random.nextInt(range);
            } else {
                nextInt = 0;
            }

            when.set(Calendar.HOUR_OF_DAY, periodStart.get(Calendar.HOUR_OF_DAY));
            when.set(Calendar.MINUTE, periodStart.get(Calendar.MINUTE));
            when.add(Calendar.MINUTE, nextInt);

            // The random pick never lands earlier than `from`.
            if (when.getTimeInMillis() < from) {
                when.setTimeInMillis(from);
            }

            scheduler.schedule(this, when.getTimeInMillis());

            logSchedule("schedule (has intervals)", pushInfo, when.getTime());
        }
    }

    /**
     * Fires once a day between 15 minutes before the start time and about 15 minutes after it: 15
     * minutes are taken off, then a random 0-29 minutes and a random second are added. For
     * example, start 08:00 gives a time between 07:45:00 and 08:14:59. A last run after today's
     * window opened moves it to tomorrow, and a result that is not in the future or is earlier
     * than `from` moves it one more day.
     */
    protected final void scheduleDaily(long from) {
        Calendar timeStart = getTimeStart();

        if (timeStart != null) {
            Calendar when = Calendar.getInstance();

            when.set(Calendar.HOUR_OF_DAY, timeStart.get(Calendar.HOUR_OF_DAY));
            when.set(Calendar.MINUTE, timeStart.get(Calendar.MINUTE));

            when.add(Calendar.MINUTE, -15);

            long lastRun = getLastRunTime();

            if (lastRun != -1 && lastRun > when.getTimeInMillis()) {
                when.add(Calendar.DAY_OF_MONTH, 1);
            }

            when.set(Calendar.SECOND, random.nextInt(60));

            when.add(Calendar.MINUTE, random.nextInt(30));

            if (!when.after(Calendar.getInstance()) || when.getTimeInMillis() < from) {
                when.add(Calendar.DAY_OF_MONTH, 1);
            }

            scheduler.schedule(this, when.getTimeInMillis());

            logSchedule("schedule (has intervals)", pushInfo, when.getTime());
        }
    }

    /**
     * A calendar stored in AppSettings under the schedule title overrides all rules. It is used as
     * is, or one day later if it has passed; only a single day is added. Without one, a schedule
     * with priority 0 that has run once is never scheduled again; any other schedule goes through
     * scheduleFrom with goneFrom as its lower bound.
     */
    protected void scheduleIfDue(long goneFrom) {
        if (pushInfo != null) {
            AppSettings settings = AppSettings.getInstance(context);

            Calendar calendar = settings.getCalendar(getName());

            if (calendar != null) {
                if (calendar != null) {
                    Calendar now = Calendar.getInstance();

                    if (now.after(calendar)) {
                        calendar.add(Calendar.DAY_OF_YEAR, 1);
                    }

                    scheduler.schedule(this, calendar.getTimeInMillis());
                }
            } else {
                boolean alreadyShown = getLastRunTime() != -1 && pushInfo.getPriority() == 0;
                if (!alreadyShown) {
                    scheduleFrom(goneFrom);
                }
            }
        }
    }

    private long getLastRunTime() {
        // -1 marks a push that has never run.
        return getLong(getKey("lastRunTime"), -1);
    }

    /**
     * Only the date of `when` changes. If the push has never run and the schedule's lastShown lies
     * in the future, that day is copied. If it has run and priority exceeds 1, the priority acts
     * as the number of days between runs: priority 3 with a last run one midnight ago gives 3 - 1
     * = 2 extra days. If the clock is earlier than the last run, nothing changes.
     */
    private void adjustForRunCount(Calendar when) {
        if (pushInfo != null) {
            Calendar now = Calendar.getInstance();

            long lastRunTime = getLastRunTime();

            if (lastRunTime == -1) {
                if (pushInfo.lastShown != null && pushInfo.lastShown.after(now)) {
                    when.set(Calendar.DAY_OF_YEAR, pushInfo.lastShown.get(Calendar.DAY_OF_YEAR));
                    when.set(Calendar.MONTH, pushInfo.lastShown.get(Calendar.MONTH));
                    when.set(Calendar.YEAR, pushInfo.lastShown.get(Calendar.YEAR));
                }
            } else {
                if (pushInfo.getPriority() > 1) {
                    Calendar lastRun = Calendar.getInstance();

                    lastRun.setTimeInMillis(lastRunTime);

                    if (!now.before(lastRun)) {
                        now.set(Calendar.HOUR_OF_DAY, 0);
                        now.set(Calendar.MINUTE, 0);
                        now.set(Calendar.SECOND, 0);
                        now.set(Calendar.MILLISECOND, 0);

                        lastRun.set(Calendar.HOUR_OF_DAY, 0);
                        lastRun.set(Calendar.MINUTE, 0);
                        lastRun.set(Calendar.SECOND, 0);
                        lastRun.set(Calendar.MILLISECOND, 0);

                        // Both times are cut to midnight first, so the division counts calendar
                        // days rather than elapsed hours.
                        int daysGone = (int) ((now.getTimeInMillis() - lastRun.getTimeInMillis()) / (24 * 60 * 60 * 1000));

                        int delta = pushInfo.getPriority() - daysGone;

                        if (delta > 0) {
                            when.add(Calendar.DAY_OF_MONTH, delta);
                        }
                    }
                }
            }
        }
    }

    protected static void logSchedule(String operation, PushSchedule pushInfo, Date when) {
        if (pushInfo != null) {
            String title;

            if (pushInfo.startDate != null) {
                if (pushInfo.endDate != null) {
                    title = String.format("'%s' (%s - %s)",
                            pushInfo.title, DateUtils.formatTime(pushInfo.startDate), DateUtils.formatTime(pushInfo.endDate));
                } else {
                    title = String.format("'%s' (%s)", pushInfo.title, DateUtils.formatTime(pushInfo.startDate));
                }
            } else {
                title = String.format("'%s'", pushInfo.title);
            }
        }
    }

    /**
     * Runs when the scheduler fires this trigger. The last time comes from the statistics service
     * keyed by the push id, not from the locally stored lastRunTime. For example, with a minimal
     * delay of 3600 s and 600 s gone, the push is rescheduled no earlier than 3000 s from now.
     */
    @Override
    public final void execute() {
        if (pushInfo != null) {
            long lastTime = ((StatisticsService) service.findService("statistics")).getLastTime(id);
            long currentTimeMillis = System.currentTimeMillis();
            long secondsGone = (currentTimeMillis - lastTime) / 1000L;

            // too soon after the last run: postpone until the minimal delay has passed
            if (lastTime > 0L && pushInfo.minDelaySeconds > 0L && secondsGone < pushInfo.minDelaySeconds) {
                scheduleIfDue((pushInfo.minDelaySeconds - secondsGone) * 1000L + currentTimeMillis);
            } else {
                // refresh() runs before the new lastRunTime is written, so any scheduling done
                // inside it still sees the previous run.
                refresh();

                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                // The run is recorded whether or not refresh() showed anything.
                setLong(getKey("lastRunTime"), timeInMillis);

                // Priority 0 marks a one-shot push, which is not rescheduled here.
                if (isEnabled() && pushInfo.getPriority() != 0) {
                    scheduleNext();
                }
            }
        }
    }

    private void storeCount(int count) {
        setInt(getKey("count"), count);
    }

    private int getCount() {
        // A stored count overrides the schedule's repeatCount; without a schedule the count is 0.
        return pushInfo == null ? 0 : getInt(getKey("count"), pushInfo.repeatCount);
    }

    private Calendar getTimeStart() {
        // A stored override wins; the schedule's start date is the fallback.
        Calendar calendar = parseTime(getKey("timeStart"));

        if (calendar == null && pushInfo != null) {
            calendar = pushInfo.getStartDate();
        }

        return calendar;
    }

    private Calendar getTimeEnd() {
        Calendar calendar = parseTime(getKey("timeEnd"));

        if (calendar == null && pushInfo != null) {
            calendar = pushInfo.getEndDate();
        }

        return calendar;
    }

    /**
     * Accepts a time-of-day string first and epoch millis as a second form; any other text, or no
     * stored value, yields null.
     */
    private Calendar parseTime(String key) {
        String timeString = getString(key);

        if (timeString != null) {
            try {
                return DateUtils.parseTimeOfDay(timeString);
            } catch (ParseException ex) {
                try {
                    return DateUtils.calendarFromMillisStrict(timeString);
                } catch (NumberFormatException ex1) {
                    // ignore
                }
            }
        }

        return null;
    }

    /**
     * After any handled name or the super call, the change time is stamped and the listener
     * notified. A count that is not an integer returns early and skips both.
     */
    @Override
    public void setProperty(String name, Object value) {
        if (name.equals("enabled")) {
            // Stores the flag, then starts or cancels scheduling to match it.
            boolean enabled = ValueResolver.toBoolean(value);

            setEnabled(enabled);

            if (enabled) {
                scheduleNext();
            } else {
                cancelSchedule();
            }
        } else if (name.equals("count")) {
            int count;
            try {
                count = Integer.parseInt(String.valueOf(value));
            } catch (NumberFormatException ex) {
                return;
            }

            storeCount(count);

            // Scheduling is redone only when enabled, so a disabled push just keeps the new count
            // for later.
            if (isEnabled()) {
                cancelSchedule();
                scheduleNext();
            }
        } else if (name.equals("timeStart")) {
            String timeStart = String.valueOf(value);

            // Stored as given; parseTime decides at scheduling time whether the text is usable.
            setString(getKey("timeStart"), timeStart);

            reschedule();
        } else if (name.equals("timeEnd")) {
            String timeEnd = String.valueOf(value);

            setString(getKey("timeEnd"), timeEnd);

            reschedule();
        } else {
            super.setProperty(name, value);
        }

        saveChangeTime();

        if (listener != null) {
            listener.onRegistryUpdated(this);
        }
    }

    /**
     * Does nothing when disabled. Otherwise the pending run is dropped and a new slot is computed
     * from the current settings.
     */
    public void reschedule() {
        if (isEnabled()) {
            logSchedule("reschedule", pushInfo, null);

            cancelSchedule();
            scheduleNext();
        }
    }

    /**
     * Without a schedule every name goes to the super implementation. timeStart and timeEnd are
     * returned as epoch millis of the parsed Calendar, and "time" as just the hour of day.
     */
    @Override
    public final Object getProperty(String name) {
        if (pushInfo == null) {
            return super.getProperty(name);
        } else if (name.equals("count")) {
            return getCount();
        } else if (name.equals("timeStart")) {
            Calendar timeStart = getTimeStart();

            if (timeStart == null) {
                timeStart = pushInfo.getStartDate();

                if (timeStart == null) {
                    return null;
                }
            }

            return timeStart.getTimeInMillis();
        } else if (name.equals("time")) {
            Calendar timeStart = getTimeStart();

            if (timeStart == null) {
                timeStart = pushInfo.getStartDate();

                if (timeStart == null) {
                    return null;
                }
            }

            return timeStart.get(Calendar.HOUR_OF_DAY);
        } else if (name.equals("timeEnd")) {
            Calendar timeEnd = getTimeEnd();

            if (timeEnd == null) {
                return null;
            }

            return timeEnd.getTimeInMillis();
        } else if (name.equals("enabled")) {
            return isEnabled();
        } else {
            return super.getProperty(name);
        }
    }

    @Override
    public final void onPause() {
        reschedule();
    }

    public String getTitle() {
        return pushInfo == null ? null : pushInfo.getDetail();
    }

    public final String getDescription() {
        return pushInfo == null ? null : pushInfo.getLink();
    }

    /**
     * Only starts or cancels scheduling and records the change; storing the flag itself is left to
     * the caller.
     */
    protected final void setEnabledState(boolean enabled) {
        if (enabled) {
            scheduleNext();
        } else {
            cancelSchedule();
        }

        saveChangeTime();

        if (listener != null) {
            listener.onRegistryUpdated(this);
        }
    }

    @Override
    public void markInformed() {
        setBoolean(getKey("informed"), true);

        saveChangeTime();

        if (listener != null) {
            listener.onRegistryUpdated(this);
        }
    }

    public boolean isEnabled() {
        // When nothing is stored, a repeating schedule counts as enabled and a push without a
        // schedule as disabled.
        boolean defaultEnabled = pushInfo == null ? false : pushInfo.isRepeating();
        return getBoolean(getKey("enabled"), defaultEnabled);
    }

    @Override
    public boolean isReady() {
        return getBoolean(getKey("informed"), false);
    }

    /**
     * Any stored notification with the same id is removed first, so each id keeps at most one
     * entry. Its priority, texts and lifetime come from the schedule.
     */
    protected final void recordDialogShown(int notificationId) {
        if (pushInfo != null) {
            NotificationStore store = NotificationStore.getInstance(context);

            store.removeById(notificationId);

            NotificationItem item = new NotificationItem(getAction(), notificationId);

            item.setPriority(pushInfo.getCount());
            item.setTicker(pushInfo.getMessage());
            item.setTitle(pushInfo.getSummary());
            item.setMessage(pushInfo.getCategory());
            item.setLifetime(pushInfo.interval);

            store.addNotification(service, item);
        }
    }

    protected final void showCurrentDialog() {
        // The raw resource id doubles as the notification id.
        recordDialogShown(getRawResId());
    }

    /**
     * For example, title "daily" and item "count" give "daily.count". Without a schedule every key
     * is null.
     */
    protected final String getKey(String item) {
        return pushInfo == null ? null : joinKey(pushInfo.title, item);
    }

    public static String joinKey(String name, String item) {
        return name == null ? null : name + "." + item;
    }

    @Override
    public final String getName() {
        return pushInfo == null ? null : pushInfo.title;
    }

    public final String getLink() {
        return pushInfo == null ? null : pushInfo.iconName;
    }

    public final boolean hasLink() {
        return pushInfo != null && pushInfo.iconName != null;
    }

    private int getPriority2() {
        // Feeds compareTo; 1 without a schedule.
        return pushInfo == null ? 1 : pushInfo.getCount();
    }

    public boolean isDismissible() {
        return false;
    }

    private void saveChangeTime() {
        setLong(getKey("changedAt"), System.currentTimeMillis());
    }

    public final Long getChangedAt() {
        return getLong(getKey("changedAt"), 0L);
    }

    /**
     * Builds the map exported for syncing. enabled goes out as a string, count and changedAt as
     * boxed numbers, and informed only when true. The schedule is Java-serialized and
     * Base64-encoded with flag 0 (default). If the object stream cannot be created, the map is
     * returned without it.
     */
    @Override
    public Map loadAll() {
        Map items = new HashMap();

        items.put(getKey("enabled"), Boolean.toString(isEnabled()));

        if (isReady()) {
            items.put(getKey("informed"), true);
        }

        items.put(getKey("count"), getCount());

        items.put(getKey("changedAt"), getChangedAt());

        if (pushInfo != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos;
            try {
                oos = new ObjectOutputStream(bos);
            } catch (IOException ex) {
                return items;
            }
            try {
                oos.writeObject(pushInfo);
                oos.flush();

                String value = Base64.encodeToString(bos.toByteArray(), 0);
                items.put(getKey("push_info_var"), value);
            } catch (IOException ex) {
                // skip the push info
            } finally {
                try {
                    oos.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }

        return items;
    }

    @Override
    public void saveAll(Map items) {
        // count, changedAt and enabled are read by casting the values to String, so they must
        // arrive as strings.
        if (items.containsKey(getKey("count"))) {
            try {
                int count = Integer.parseInt((String) items.get(getKey("count")));

                storeCount(count);
            } catch (NumberFormatException ex) {
                // skip the count
            }
        }

        String changedAtKey = getKey("changedAt");

        if (items.containsKey(changedAtKey)) {
            try {
                Long remoteDate = Long.parseLong((String) items.get(changedAtKey));

                // Keeps the earlier of the local and incoming change times.
                if (getChangedAt() > remoteDate) {
                    setLong(getKey("changedAt"), remoteDate);
                }
            } catch (NumberFormatException ex) {
                // skip the change date
            }
        }

        if (items.containsKey(getKey("enabled"))) {
            setEnabled(Boolean.parseBoolean((String) items.get(getKey("enabled"))));
        }

        if (items.containsKey(getKey("informed"))) {
            // markInformed() stamps a fresh change time and notifies the listener.
            markInformed();
        }

        if (items.containsKey(getKey("push_info_var"))) {
            String encoded = (String) items.get(getKey("push_info_var"));

            if (encoded != null) {
                byte[] bbuff = Base64.decode(encoded, 0);
                Object decoded;

                ByteArrayInputStream bis = new ByteArrayInputStream(bbuff);
                ObjectInputStream ois;
                try {
                    // reads only the classes a push schedule is made of
                    ois = new ObjectInputStream(bis) {
                        @Override
                        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                            Class<?> type = super.resolveClass(desc);
                            Class<?> item = type;
                            // Arrays are judged by their element type, so a DateRange[] passes
                            // exactly when DateRange does.
                            while (item.isArray()) {
                                item = item.getComponentType();
                            }
                            // Allowed are primitives, PushSchedule and its subtypes, DateRange,
                            // Calendar and TimeZone subtypes, java.util collections and maps, and
                            // java.lang numbers, Boolean, Character and String. Any other class
                            // makes readObject fail, and saveAll returns with the current schedule
                            // untouched.
                            if (item.isPrimitive() || PushSchedule.class.isAssignableFrom(item) || item == DateRange.class
                                    || Calendar.class.isAssignableFrom(item) || TimeZone.class.isAssignableFrom(item)
                                    || item.getName().startsWith("java.util.") && (Collection.class.isAssignableFrom(item) || Map.class.isAssignableFrom(item))
                                    || item.getName().startsWith("java.lang.") && (Number.class.isAssignableFrom(item) || item == Boolean.class || item == Character.class || item == String.class)) {
                                return type;
                            }
                            throw new InvalidClassException(desc.getName(), "not a part of a push schedule");
                        }
                    };
                } catch (Exception ex) {
                    return;
                }
                try {
                    decoded = ois.readObject();
                } catch (Exception ex) {
                    return;
                } finally {
                    try {
                        ois.close();
                    } catch (IOException ex) {
                        // ignore
                    }
                }

                // A stream whose root object is not a schedule is ignored.
                if (!(decoded instanceof PushSchedule)) {
                    return;
                }

                PushSchedule other = (PushSchedule) decoded;

                // keep the texts of the locally known push
                if (pushInfo != null) {
                    other.setLink(pushInfo.getLink());
                    other.setDetail(pushInfo.getDetail());
                    other.setCategory(pushInfo.getCategory());
                    other.setMessage(pushInfo.getMessage());
                    other.setSummary(pushInfo.getSummary());
                }

                // The imported schedule replaces the current one and is rescheduled, but only if
                // enabled.
                this.pushInfo = other;

                reschedule();
            }
        }
    }

    /**
     * Debuggable builds throw and release builds return null unless a subclass overrides this.
     */
    public String getConnectionState() {
        if (AppConfig.isDebuggable(context)) {
            throw new UnsupportedOperationException("Cannot get connection dialog state for push");
        } else {
            return null;
        }
    }

    public final boolean isReady2() {
        // A push created without a readiness status counts as ready.
        return status == null ? true : status.isReady();
    }

    /**
     * Storage is left to subclasses. Keys come from getKey, which is null when there is no
     * schedule.
     */
    protected abstract void setInt(String key, int value);

    protected abstract void setLong(String key, long value);

    protected abstract void setBoolean(String key, boolean value);

    protected abstract void setString(String key, String value);

    protected abstract int getInt(String key, int defaultValue);

    protected abstract long getLong(String key, long defaultValue);

    protected abstract boolean getBoolean(String key, boolean defaultValue);

    protected abstract String getString(String key);

    public abstract void refresh();

    public abstract void setEnabled(boolean enabled);

    public abstract int getRawResId();
}

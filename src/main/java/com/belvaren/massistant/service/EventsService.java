/*
 * Keeps a queue of calendar events for the assistant's scripts. syncEvents gathers events from the
 * device calendar, local definitions and every logged-in social network and has EventManager merge
 * them. fillEvents reloads the stored events into the events list, sorted by
 * AssistantDateComparator, and nextEvent pops the head into currentEvent and marks it notified.
 * Scripts read the popped event through "currentEvent.*" ids and turn raw millisecond values into
 * text with format2. Commands starting with "push" and "push.*" properties go to the EventPush
 * built in the constructor. fillEvents has to run before nextEvent, "count" or "currentEvent.*",
 * since those read what it fills.
 */
package com.belvaren.massistant.service;

import android.text.TextUtils;
import android.util.Log;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.BuildConfig;
import com.belvaren.massistant.MAssistantService;
import com.belvaren.massistant.R;
import com.belvaren.massistant.push.EventPush;
import com.belvaren.massistant.push.Push;
import com.belvaren.massistant.registry.RegistryManager;
import com.belvaren.massistant.service.events.CalendarEvent;
import com.belvaren.massistant.service.events.EventManager;
import com.belvaren.massistant.service.events.calendar.CalendarEventManager;
import com.belvaren.massistant.service.events.local.LocalEventManager;
import com.belvaren.massistant.service.social.BaseSocialNetwork;
import com.belvaren.massistant.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EventsService extends ServiceAdapter implements ValueFormatter {

    private static final String TAG = EventsService.class.getSimpleName();
    private EventPush eventPush;
    private EventManager eventManager;
    /**
     * Working queue filled by fillEvents and consumed from the front by moveToNextEvent; it stays
     * null until fillEvents runs.
     */
    private List events;
    /**
     * Event most recently taken from the queue by nextEvent; set to null once the queue has
     * nothing left.
     */
    private CalendarEvent currentEvent;

    public EventsService(MAssistantService service) {

        super(service, R.raw.service_events);
        eventPush = new EventPush(this, service);
        eventManager = new EventManager(service);
        RegistryManager.getInstance(service).addRegistry(this);
        RegistryManager.getInstance(service).addRegistry(eventPush);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public Object handleCommand(String command, Object data) {
        Object result;
        if ("syncEvents".equals(command)) {
            result = syncEvents();
        } else if ("fillEvents".equals(command)) {
            if ("new".equals(data)) {
                // no special handling for new events
            }
            // Reloads from EventManager on each call, replacing whatever remained of the previous
            // queue; the value "new" in data changes nothing.
            events = eventManager.getEvents();

            // A null or empty result yields false; otherwise the list is sorted so nextEvent pops
            // events in AssistantDateComparator order, and the result is true.
            if (!(events != null && !events.isEmpty())) {
                if (BuildConfig.DEBUG) {
                    Log.d(TAG, "No events loaded at start");
                }
                result = false;
            } else {
                if (BuildConfig.DEBUG) {
                    Log.d(TAG, "Loaded " + events.size() + " events");
                }
                Collections.sort(events, new AssistantDateComparator());
                result = !events.isEmpty();
            }
        } else if (command.startsWith("push")) {
            // Drops the four letters of "push" plus one separator, so "push.enable" reaches
            // EventPush as "enable".
            String pushCommand = command.substring(5);
            result = eventPush.handleCommand(pushCommand, data);
        } else if ("nextEvent".equals(command)) {
            // Returns false without touching storage when the queue is empty or was never filled.
            boolean hasMore = moveToNextEvent();
            if (!hasMore) {
                return false;
            }
            /**
             * mark as notified
             */
            CalendarEvent event = currentEvent;
            // The notified flag is saved through EventManager, and removeExpiredEvents discards
            // notified events, so an event announced once is dropped on the next cleanup.
            event.setNotified(true);
            eventManager.saveEvent(event);
            result = true;
        } else {
            result = super.handleCommand(command, data);
        }

        return result;
    }

    public Object getProperty(String id) {

        // Ids are split on dots: "currentEvent.<field>" reads the current event, "count" reads the
        // queue size, and anything else goes to ServiceAdapter.
        String[] chain = id.split("\\.");
        if (chain.length > 1) {
            if ("currentEvent".equals(chain[0])) {
                // Only the second segment is used, so "currentEvent.title.x" also reads the title;
                // fields not listed below are looked up in ServiceAdapter under the bare field
                // name.
                String subId = chain[1];

                if ("title".equals(subId)) {
                    return currentEvent.getTitle();
                } else if ("date".equals(subId)) {
                    // Both date and time return the raw start value in milliseconds as a string,
                    // in the form format2 accepts for its "date" and "time" formats.
                    return String.valueOf(currentEvent.getDateStart());
                } else if ("time".equals(subId)) {
                    // For all-day events "time" is the empty string instead of the start value.
                    return (
                            currentEvent.isAllDay()
                                    ? ""
                                    : String.valueOf(currentEvent.getDateStart())
                    );
                } else if ("place".equals(subId)) {
                    return currentEvent.getPlace();
                } else if ("type".equals(subId)) {
                    return currentEvent.getType();
                } else if ("phoneNumber".equals(subId)) {
                    return currentEvent.getPhoneNumber();
                } else if ("url".equals(subId)) {
                    return currentEvent.getUri();
                }

                return super.getProperty(subId);
            }

            return super.getProperty(id);
        } else {
            if ("count".equals(id)) {

                // An empty queue gives the empty string rather than "0"; a queue of three events
                // gives "3".
                return (events.isEmpty()
                        ? ""
                        : String.valueOf(events.size())
                );

            } else {
                return super.getProperty(id);
            }
        }
    }

    public void setProperty(String id, Object value) {

        // Among dotted ids only "push.<name>" is handled, passing name and value to EventPush;
        // other dotted ids are ignored, and undotted ones go to ServiceAdapter.
        String[] chain = id.split("\\.");
        if (chain.length > 1) {
            if ("push".equals(chain[0])) {
                eventPush.setProperty(chain[1], value);
            }
        } else {
            super.setProperty(id, value);
        }
    }

    public String getName() {
        return "events";
    }

    public List getTasks() {
        // Returns a fixed-size list holding the single EventPush.
        return Arrays.asList(new Push[]{eventPush});
    }

    public String getTitle() {
        return "events_connect.П";
    }

    /**
     * Builds one list from device calendar, local and social network events, merges it through
     * EventManager and returns true. It returns false, merging nothing, as soon as a logged-in
     * network returns null for its events.
     */
    public boolean syncEvents() {
        List cumulativeList = new ArrayList();

        CalendarEventManager deviceEventManager = new CalendarEventManager(context);
        List deviceEvents = deviceEventManager.getEvents();
        cumulativeList.addAll(deviceEvents);

        /**
         *
         * Local events definitions
         */
        LocalEventManager localEventManager = new LocalEventManager(context);
        cumulativeList.addAll(localEventManager.getEvents());
        int localCount = localEventManager.getEvents().size();
        if (BuildConfig.DEBUG) {
            Log.d(TAG, "Local events: " + localCount);
        }

        // clear state
        {
            // Earlier social network errors and the last saved code are cleared before any network
            // is asked, whether or not the sync later succeeds.
            ErrorService errorService = service.getErrorService();
            if (errorService != null) {
                errorService.clearSnErrors();
                errorService.saveLastCode(null);
            }
        }

        /**
         * Network Events
         */
        SocialNetworkService snService =
                (SocialNetworkService) service.findService("sn");

        // Ask all available networks for events
        Collection networks = snService.getNetworks();

        for (BaseSocialNetwork network : (Collection<BaseSocialNetwork>) networks) {

            // Logged-out networks are skipped rather than treated as failures.
            if (!network.isLoggedIn()) {
                if (BuildConfig.DEBUG) {
                    Log.d(TAG, "Offline client: skipping events for " + network.getName());
                }
                continue;
            }

            List events = network.getEvents();
            if (events == null) {
                if (BuildConfig.DEBUG) {
                    Log.d(TAG, network.getName() + ": got null for events, fail");
                }
                return false;
            } else {
                if (BuildConfig.DEBUG) {
                    Log.d(TAG, network.getName() + ": got " + events.size() + " events");
                }
            }

            cumulativeList.addAll(events);
        }

        if (BuildConfig.DEBUG) {
            Log.d(TAG, "Got total " + cumulativeList.size() + " events from SN");
        }
        // Merging happens only after every logged-in network has answered, so a failed sync leaves
        // the stored events untouched by this call.
        eventManager.mergeEvents(cumulativeList);

        return true;
    }

    /**
     * Turns a millisecond value into text: "time" gives a clock time, "date" gives a day. Empty
     * input and other formats throw NotImplementedException.
     */
    public String format2(String format, Object source) {

        String value = String.valueOf(source);
        if (TextUtils.isEmpty(value)) {
            // unsupported format
            throw new NotImplementedException(String.format("Format %s is NOT implemented in %s", format, getName()));
        }

        if ("time".equals(format)) {
            // Long.parseLong throws NumberFormatException for non-numeric text, so source must
            // hold a millisecond count.
            long timeValue = Long.parseLong(value);
            boolean is24h = ArrayChecks.is24HourFormat(context);
            // "kk:mm" gives a 24-hour clock such as 14:05, while "hh:mmaa" gives 02:05PM; the
            // choice follows the device setting read by ArrayChecks.is24HourFormat.
            return DateUtils.createFormat(is24h ? "kk:mm" : "hh:mmaa")
                    .format(timeValue);
        } else if ("date".equals(format)) {
            long dateVal = Long.parseLong(value);

            // The R.array.today array must hold at least two entries: index 0 for the current day
            // and index 1 for the next one.
            String[] dayWords = context.getResources().getStringArray(R.array.today);

            Calendar today = Calendar.getInstance();
            Calendar date = DateUtils.nowGmt();
            date.setTimeInMillis(dateVal);
            // Tomorrow is derived from the local today calendar, while the event's millis are set
            // on the calendar from DateUtils.nowGmt.
            Calendar tomorrow = (Calendar) today.clone();
            tomorrow.add(Calendar.DAY_OF_YEAR, 1);

            String dateFormat = "d MMMM yyyy";
            // The current and next day use the words above; other days in the current year
            // omit the year, and dates in other years keep it.
            if (tomorrow.get(Calendar.YEAR) == date.get(Calendar.YEAR)
                    && tomorrow.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                // This check comes before the same-year test so that, on the last day of a year,
                // an event on the first day of the next year still gets the word for the next day.
                return dayWords[1];
            }
            if (today.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
                if (today.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
                    return dayWords[0];
                } else if (date.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 1) {
                    return dayWords[1];
                } else {
                    dateFormat = "d MMMM";
                }
            }

            SimpleDateFormat formatter = DateUtils.createFormat(dateFormat);
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "Date: " + dateVal + " => " + formatter.format(dateVal));
            }
            return formatter.format(dateVal);

        } else {
            // unsupported format
            throw new NotImplementedException(String.format("Format %s is NOT implemented in %s", format, getName()));
        }
    }

    /**
     * Removes, from the list EventManager returns, each event that ended before today's midnight
     * or was already notified, and returns whether any remain; a null or empty list also gives
     * false.
     */
    public final boolean removeExpiredEvents() {
        List events = eventManager.getEvents();
        if (events == null || events.isEmpty()) {
            if (BuildConfig.DEBUG) {
                Log.d(TAG, "No events found");
            }
            return false;
        }
        // Midnight of the current day in the DateUtils.nowGmt calendar is the cutoff: an event
        // running from yesterday into 10:00 today stays, and one that ended at 23:00 yesterday
        // goes.
        Calendar today = DateUtils.nowGmt();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        for (Iterator iterator = events.iterator(); iterator.hasNext(); ) {
            CalendarEvent event = (CalendarEvent) iterator.next();
            // Cloning today gives each event's calendars the same time zone as the cutoff before
            // their millis are set.
            Calendar startDate = (Calendar) today.clone();
            startDate.setTimeInMillis(event.getDateStart());
            Calendar endDate = (Calendar) today.clone();
            endDate.setTimeInMillis(event.getDateEnd());
            if ((startDate.before(today) && endDate.before(today)) || event.isNotified()) {
                iterator.remove();
            }
        }

        return !events.isEmpty();
    }

    // @return true if there is next event, false otherwise
    private boolean moveToNextEvent() {
        // Any failure, such as an empty list or a queue that was never loaded, clears currentEvent
        // and reports false instead of throwing.
        try {
            currentEvent = (CalendarEvent) events.get(0);
            events.remove(0);
        } catch (Exception e) {
            currentEvent = null;
            return false;
        }
        return true;
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stored events are cleared when the service is destroyed, so the next session starts from
        // an empty database.
        eventManager.clearDatabase();
    }
}

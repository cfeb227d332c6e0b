/*
 * Reconciles a freshly fetched event list with the events stored through EventDatabase.
 * mergeEvents first drops duplicate birthdays within the fetched list, then pairs fetched events
 * with stored rows by id and source, then calls findDuplicates to fold together entries from
 * different sources that share a day, a place and a title. mergeFields copies any missing phone or
 * uri from the dropped entry into the kept one, and the database is then changed in the order
 * delete, insert, update.
 */
package com.belvaren.massistant.service.events;

import android.content.Context;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.push.text.TextMatcher;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class EventManager {
    private static final String TAG = EventManager.class.getSimpleName();
    private final EventDatabase database;

    public EventManager(Context context) {
        this.database = new EventDatabase(context);
    }

    public final void mergeEvents(List eventsFromService) {
        String msg = TAG;
        if(eventsFromService == null) {
            msg = TAG;
        } else {
            ArrayList duplicatesFromService = new ArrayList();

            int count;
            int i;
            int j;
            // Walks every pair in both orders. Two entries count as duplicates only when both have
            // the type "birthday", the same dateStart and titles that TextMatcher.matches; the
            // entry that isPreferredOver the other absorbs its phone and uri, and the other is
            // queued for removal.
            for(i = 0; i < eventsFromService.size(); ++i) {
                for(j = 0; j < eventsFromService.size(); ++j) {
                    if(i != j) {
                        CalendarEvent event1 = (CalendarEvent)eventsFromService.get(i);
                        CalendarEvent event2 = (CalendarEvent)eventsFromService.get(j);
                        boolean isDuplicate = false;
                        isDuplicate = isDuplicate || ArrayChecks.equal(event1.getType(), event2.getType()) && ArrayChecks.equal("birthday", event1.getType()) && event1.getDateStart() == event2.getDateStart() && TextMatcher.matches(event1.getTitle(), event2.getTitle());
                        if(isDuplicate) {
                            Object[] msgCalendarEvent1 = new Object[]{event1.getTitle(), Long.valueOf(event1.getDateStart()), event2.getTitle(), Long.valueOf(event2.getDateStart())};
                            if(event1.isPreferredOver(event2)) {
                                mergeFields(event1, event2);
                                duplicatesFromService.add(event2);
                            } else {
                                mergeFields(event2, event1);
                                duplicatesFromService.add(event1);
                            }
                        }
                    }
                }
            }

            msg = TAG;
            count = duplicatesFromService.size();
            Iterator duplicatesIterator = duplicatesFromService.iterator();

            while(duplicatesIterator.hasNext()) {
                CalendarEvent event = (CalendarEvent)duplicatesIterator.next();
                msg = TAG;
                Object[] msgMerged = new Object[]{event.getTitle(), Long.valueOf(event.getDateStart()), event.getSource()};
            }

            // removeAll uses CalendarEvent.equals, so it drops every entry that shares its id and
            // source with a queued duplicate.
            eventsFromService.removeAll(duplicatesFromService);
            List eventsFromDb = this.database.loadEvents();
            if(eventsFromDb != null && !eventsFromDb.isEmpty()) {
                ArrayList eventsToInsert = new ArrayList();
                ArrayList eventsToDelete = new ArrayList();
                ArrayList matchedEventsFromDb = new ArrayList();

                // When a stored row has the same id and source, its phone and uri fill gaps in the
                // fetched event; the fetched event is queued for insert if its content still
                // differs, and otherwise the stored row is kept as matched. A fetched event with
                // no stored row is queued for insert.
                for(i = 0; i < eventsFromService.size(); ++i) {
                    CalendarEvent event = (CalendarEvent)eventsFromService.get(i);
                    j = eventsFromDb.indexOf(event);
                    if(j != -1) {
                        CalendarEvent eventFromDb = (CalendarEvent)eventsFromDb.get(j);
                        mergeFields(event, eventFromDb);
                        if(!event.isSameAs(eventFromDb)) {
                            eventsToInsert.add(event);
                        } else {
                            matchedEventsFromDb.add(eventFromDb);
                        }
                    } else {
                        eventsToInsert.add(event);
                    }
                }

                // findDuplicates may put a fetched event into matchedEventsFromDb in place of a
                // stored one, and it returns the losers; removing them from both lists keeps every
                // loser out of the insert set and out of the kept set.
                List mergedEvents = findDuplicates(eventsToInsert, matchedEventsFromDb);
                eventsToInsert.removeAll(mergedEvents);
                matchedEventsFromDb.removeAll(mergedEvents);
                // Any stored row not kept, including the old version of a changed event, is
                // deleted. Deleting runs before inserting because a changed event is reinserted
                // with the same id and source.
                eventsFromDb.removeAll(matchedEventsFromDb);
                if(!eventsFromDb.isEmpty()) {
                    this.database.deleteEvents(eventsFromDb);
                }

                if(!eventsToInsert.isEmpty()) {
                    this.database.insertEvents(eventsToInsert);
                }

                // Kept stored rows may have gained a phone or uri from a dropped duplicate.
                if(!mergedEvents.isEmpty()) {
                    // Example: a stored row with no phone meets a fetched event from a
                    // lower-priority source on the same day with a matching title; findDuplicates
                    // copies the phone into the stored row and drops the fetched event, and this
                    // loop writes the row back. Entries that are also in eventsToInsert are
                    // skipped because they were just inserted.
                    for(i = 0; i < matchedEventsFromDb.size(); ++i) {
                        CalendarEvent kept = (CalendarEvent)matchedEventsFromDb.get(i);
                        if(!eventsToInsert.contains(kept)) {
                            this.database.updateEvent(kept);
                        }
                    }
                }
            } else {
                msg = TAG;
                // With no stored rows, every deduplicated fetched event is inserted as it is, with
                // no cross-source check.
                this.database.insertEvents(eventsFromService);
            }
        }

    }

    /**
     * For each source entry, finds the first destination entry on the same calendar day in the
     * default time zone, with places equal or one of them empty, and with titles that
     * TextMatcher.matches. The side with the higher ArrayChecks.priority wins, and a tie goes to
     * the destination entry. The winner takes any missing phone and uri from the loser, and the
     * loser is added to the returned list.
     */
    private static List findDuplicates(List source, List destination) {
        ArrayList mergedEvents = new ArrayList();
        Calendar calendar = Calendar.getInstance();
        Iterator sourceIterator = source.iterator();

        nextSource:
        while(sourceIterator.hasNext()) {
            CalendarEvent fromService = (CalendarEvent)sourceIterator.next();
            String title = fromService.getTitle();
            String place = fromService.getPlace();
            int fromServicePriority = ArrayChecks.priority(fromService.getSource());
            calendar.setTimeInMillis(fromService.getDateStart());
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);
            Iterator destinationIterator = destination.iterator();

            while(true) {
                CalendarEvent fromDb;
                do {
                    if(!destinationIterator.hasNext()) {
                        continue nextSource;
                    }

                    fromDb = (CalendarEvent)destinationIterator.next();
                    calendar.setTimeInMillis(fromDb.getDateStart());
                } while(day != calendar.get(Calendar.DAY_OF_MONTH) || month != calendar.get(Calendar.MONTH) || year != calendar.get(Calendar.YEAR) || !place.equals("") && !fromDb.getPlace().equals("") && !place.equals(fromDb.getPlace()) || !TextMatcher.matches(title, fromDb.getTitle()));

                // When the source wins it replaces the destination entry in the list. Jumping to
                // nextSource at once, with a fresh iterator for each source, means the stale
                // iterator never walks the changed list.
                if(fromServicePriority > ArrayChecks.priority(fromDb.getSource())) {
                    mergeFields(fromService, fromDb);
                    destination.add(fromService);
                    destination.remove(fromDb);
                    mergedEvents.add(fromDb);
                    continue nextSource;
                } else {
                    mergeFields(fromDb, fromService);
                    mergedEvents.add(fromService);
                    continue nextSource;
                }
            }
        }

        return mergedEvents;
    }

    /**
     * Only fills an empty phone or uri in destination; values already present are never
     * overwritten.
     */
    private static void mergeFields(CalendarEvent destination, CalendarEvent source) {
        if(ArrayChecks.isEmpty(destination.getPhoneNumber())) {
            destination.setPhoneNumber(source.getPhoneNumber());
        }

        if(ArrayChecks.isEmpty(destination.getUri())) {
            destination.setUri(source.getUri());
        }

    }

    /**
     * Saves through updateEvent, so an event with no stored row is not saved.
     */
    public final void saveEvent(CalendarEvent event) {
        if(event != null) {
            this.database.updateEvent(event);
        }

    }

    public final List getEvents() {
        return this.database.loadEvents();
    }

    /**
     * Only closes the EventDatabase; no rows are removed.
     */
    public final void clearDatabase() {
        this.database.close();
    }
}

/*
 * Builds a list of PushSchedule objects from SAX events. An element whose name matches the
 * subclass's tag, compared without regard to case, starts a new schedule and fills it from the
 * element's attributes. Nested NotificationBar and Notepad elements add fields to that same
 * schedule, and the matching end tag appends it to the list. The shared current field links these
 * callbacks. startDocument must run before any element so that the list exists, and getItems
 * returns that list once parsing ends.
 */
package com.belvaren.massistant.parser;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.push.DateRange;
import com.belvaren.massistant.push.PushSchedule;
import com.belvaren.massistant.util.DateUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BasePushHandler extends DefaultHandler {
    /**
     * Filled once, when the object is constructed, from the subclass's getTagName.
     */
    private final String tagName = getTagName();
    /**
     * The schedule being built. It is replaced on each matching start tag, then read by child
     * elements and by the end tag.
     */
    private PushSchedule current;
    /**
     * Null until startDocument runs, and replaced on every startDocument, so a reused handler
     * returns only the last document's schedules.
     */
    private List items;

    public final List getItems() {
        return items;
    }

    public void endElement(String uri, String localName, String qName) {
        // qName is used when localName is empty, as SAX parsers report when namespace processing
        // is off.
        String tag = "".equals(localName) ? qName : localName;

        if (tag.equalsIgnoreCase(tagName)) {
            // The closing tag appends the schedule that the matching opening tag created, so list
            // order follows document order.
            items.add(current);
        }
    }

    public void startElement(String uri, String localName, String qName,
            Attributes attributes) {

        String tag = !ArrayChecks.isEmpty(localName) ? localName : qName;

        if (tag.equalsIgnoreCase(tagName)) {
            current = new PushSchedule();

            String title = attributes.getValue("name");
            current.setTitle(title);

            Object[] args = {
                attributes.getValue("name")
            };

            // Integer.parseInt throws NumberFormatException for both null and non-numeric input,
            // so a missing or bad priority leaves 0; the value is stored through setCount.
            int priority = 0;
            try {
                priority = Integer.parseInt(attributes.getValue("priority"));
            } catch (NumberFormatException e) {
            }

            current.setCount(priority);

            final String lifetimeStr = attributes.getValue("lifetime");

            if (lifetimeStr != null) {
                // A non-numeric lifetime throws NumberFormatException out of the handler and stops
                // the parse.
                final long lifetime = Long.parseLong(lifetimeStr);
                current.setInterval(lifetime);
            }

            String iconName = attributes.getValue(
                "configDialog");
            current.setIconName(iconName);

            String timeValue = attributes.getValue("timeStart");

            if (timeValue != null) {
                try {
                    // A time that fails to parse is printed and left unset, and the remaining
                    // attributes are still read.
                    Calendar startDate = DateUtils.parseTimeOfDay(timeValue);
                    current.setStartDate(startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            timeValue = attributes.getValue("timeEnd");

            if (timeValue != null) {
                try {
                    Calendar endDate = DateUtils.parseTimeOfDay(timeValue);
                    current.setEndDate(endDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            timeValue = attributes.getValue("frequency");

            if (timeValue != null) {
                int frequency;

                // "once" maps to 0 and "daily" to 1; any other text must be an integer, e.g. "7"
                // gives 7, or a NumberFormatException leaves the handler. The result is stored
                // through setPriority.
                if (timeValue.equals("once")) {
                    frequency = 0;
                } else if (timeValue.equals("daily")) {
                    frequency = 1;
                } else {
                    try {
                        frequency = Integer.parseInt(timeValue);
                    } catch (NumberFormatException e) {
                    }
                    frequency = Integer.parseInt(timeValue);
                }

                current.setPriority(frequency);
            }

            long count;
            count = 0;
            String repeatValue = attributes.getValue("count");

            if (repeatValue != null) {
                // A non-numeric count throws NumberFormatException out of the handler.
                count = Integer.parseInt(repeatValue);
                current.setRepeatCount((int) count);
            }

            count = 0;

            repeatValue = attributes.getValue("pause");

            // pause is parsed as an int and stored through setTimestamp.
            if (repeatValue != null) {
                count = Integer.parseInt(repeatValue);
                current.setTimestamp(count);
            }

            repeatValue = attributes.getValue("intervals");

            if (repeatValue != null) {
                List periods = DateRange.parseRanges(repeatValue);

                // Periods are set only when parsing yields at least one range, so an empty or
                // unparsable intervals value keeps the schedule's default.
                if (periods != null && !periods.isEmpty()) {
                    current.setPeriods(periods);
                }
            }

            String text = attributes.getValue("title");
            current.setLink(text);

            text = attributes.getValue("description");
            current.setDetail(text);

            // false is passed as the default for a missing enabled attribute; the result is stored
            // through setRepeating.
            boolean enabled = ArrayChecks.parseBoolean(attributes.getValue("enabled"), false);
            current.setRepeating(enabled);

            text = attributes.getValue("date");

            if (text != null) {
                // The date must match the day/month/year pattern given here.
                Calendar date = DateUtils.parseCalendar(text, "dd/MM/yyyy");
                current.setLastShown(date);
            }
        } else if (tag.equalsIgnoreCase("NotificationBar")) {
            String text = attributes.getValue("ticker");
            current.setMessage(text);

            text = attributes.getValue("title");
            current.setSummary(text);

            text = attributes.getValue("text");
            current.setCategory(text);
        }

        else if (tag.equalsIgnoreCase("Notepad")) {
            // These title and description values overwrite the link and detail already taken from
            // the push element's own attributes.
            String text = attributes.getValue("title");
            current.setLink(text);

            text = attributes.getValue("description");
            current.setDetail(text);
        }
    }

    public void startDocument() {
        items = new ArrayList();
    }

    /**
     * Supplies the element name that marks one schedule.
     */
    protected abstract String getTagName();
}

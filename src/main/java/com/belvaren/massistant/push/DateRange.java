/*
 * Holds a start and an end time of day, and converts lists of such ranges to and from text of the
 * form "start-end, start-end". parseRanges splits the text and parses each side with
 * DateUtils.parseTimeOfDay, keeping only ranges that are well formed and not reversed.
 * formatRanges writes ranges back out with DateUtils.formatTime. compareTo orders ranges by their
 * start so that a list can be sorted.
 */
package com.belvaren.massistant.push;

import com.belvaren.massistant.util.DateUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public final class DateRange implements Serializable, Comparable {
    protected Calendar start;
    protected Calendar end;

    @Override
    public final int compareTo(Object o) {
        int result;
        DateRange range = (DateRange) o;
        if (range.start == null) {
            result = 1;
        } else if (start == null) {
            result = -1;
        } else {
            result = start.compareTo(range.start);
        }
        return result;
    }

    /**
     * Returns null for null input and otherwise a list, which may be empty. The separator is a
     * comma followed by any amount of whitespace. Example: "a-b, c" gives two items, and "c" is
     * dropped because splitting it on "-" does not give exactly two parts. An item whose side
     * fails to parse is skipped through continue instead of ending the whole parse.
     */
    public static List parseRanges(String dateRangesString) {
        List<DateRange> ranges = null;
        if (dateRangesString != null) {
            String[] parts = dateRangesString.split(",\\s*");
            ranges = new ArrayList<DateRange>();
            String[] items = parts;
            int count = items.length;
            for (int index = 0; index < count; index++) {
                String str = items[index];
                String[] bounds = str.split("-");
                if (bounds.length == 2) {
                    DateRange range = new DateRange();
                    try {
                        range.start = DateUtils.parseTimeOfDay(bounds[0]);
                        range.end = DateUtils.parseTimeOfDay(bounds[1]);
                    }catch (ParseException ex) {
                        continue;
                    }
                    // ranges that end before they start are skipped
                    if (range.end.compareTo(range.start) >= 0) {
                        ranges.add(range);
                    }
                }
            }
        }
        return ranges;
    }

    /**
     * Returns null for a null list, and an empty list gives an empty string. Items are joined with
     * a bare comma and no space, which parseRanges still accepts because its separator allows zero
     * spaces. Every element must be a DateRange, or the cast throws.
     */
    public static String formatRanges(List values) {
        String datesRanges;
        if (values == null) {
            datesRanges = null;
        } else {
            StringBuilder builder = new StringBuilder();
            Iterator iterator = values.iterator();
            while (iterator.hasNext()) {
                DateRange range = (DateRange) iterator.next();
                builder.append(DateUtils.formatTime(range.start));
                builder.append("-");
                builder.append(DateUtils.formatTime(range.end));
                if (iterator.hasNext()) {
                    builder.append(",");
                }
            }
            datesRanges = builder.toString();
        }
        return datesRanges;
    }
}

/*
 * Static date and time helpers: parsing strings with one of several patterns, building day
 * boundaries, reading "H:mm" times, and moving a Calendar by absolute or relative offsets or to a
 * weekday. Most parsing and formatting works in GMT through createFormat. startOfDay(Date),
 * endOfDay(Date), secondsToDate, parseTimeOfDay and atTime use the default time zone, so callers
 * must not mix their results with the GMT helpers without care. The shared time format and pattern
 * are set up once in the static block; parseTimeOfDay and formatTime are synchronized.
 */
package com.belvaren.massistant.util;

import android.content.Context;

import com.belvaren.massistant.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateUtils {
  private static final String TAG = DateUtils.class.getSimpleName();

  /**
   * Lower-case English weekday names mapped to Calendar day constants; applyWeekdayOffset matches
   * input by prefix against these keys.
   */
  private static final Map weekdayMap = new HashMap();
  /**
   * One shared SimpleDateFormat, used only from the synchronized formatTime.
   */
  private static final SimpleDateFormat timeFormat;
  private static final Pattern timePattern;

  static {
    weekdayMap.put("monday", Calendar.MONDAY);
    weekdayMap.put("tuesday", Calendar.TUESDAY);
    weekdayMap.put("wednesday", Calendar.WEDNESDAY);
    weekdayMap.put("thursday", Calendar.THURSDAY);
    weekdayMap.put("friday", Calendar.FRIDAY);
    weekdayMap.put("saturday", Calendar.SATURDAY);
    weekdayMap.put("sunday", Calendar.SUNDAY);

    timeFormat = new SimpleDateFormat("HH:mm");
    // Hour 0-23 with an optional leading zero, minutes always two digits: "9:05" and "23:59"
    // match, "24:00" and "9:5" do not.
    timePattern = Pattern.compile("^([0-1]?[0-9]|2[0-3]):([0-5][0-9])$");
  }

  public final static TimeZone GMT = TimeZone.getTimeZone("GMT");

  public static Calendar nowGmt() {
    return Calendar.getInstance(GMT);
  }

  /**
   * 34200 seconds gives hour 9 and a remainder of 1800, hence minute 30; the date is today in the
   * default zone, and leftover seconds below a minute are dropped.
   */
  public static Date secondsToDate(int secondsOfTheDay) {
    Calendar calendar = Calendar.getInstance();
    calendar.set(Calendar.HOUR_OF_DAY, secondsOfTheDay / 3600);
    int minutesInSeconds = secondsOfTheDay % 3600;
    calendar.set(Calendar.MINUTE, minutesInSeconds / 60);
    calendar.set(Calendar.SECOND, 0);

    return calendar.getTime();
  }

  /**
   * Month names come from the app's months resource array, replacing the locale's; the output is
   * in GMT.
   */
  public static String formatLocalized(Context context, Date date, String pattern) {
    DateFormatSymbols symbols = new DateFormatSymbols();
    symbols.setMonths(context.getResources().getStringArray(R.array.months));

    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, symbols);
    dateFormat.setTimeZone(GMT);

    return dateFormat.format(date);
  }

  /**
   * A null or non-numeric string returns null rather than throwing; "0" gives the epoch in GMT.
   */
  public static Calendar calendarFromMillis(String millis) {
    long lmillis = 0;
    try {
      lmillis = Long.parseLong(String.valueOf(millis));
    } catch (NumberFormatException e) {
      return null;
    }

    Calendar calendar = Calendar.getInstance(GMT);
    calendar.setTimeInMillis(lmillis);
    return calendar;
  }

  /**
   * Patterns are tried in order and the first one that parses wins; null if none match or none are
   * given.
   */
  public static Date parseDate(String value, String... pattern) {
    for (String p : pattern) {
      Date date = parseDateWith(value, p);

      if (date != null) {
        return date;
      }
    }

    return null;
  }

  /**
   * The text is read as GMT; the Calendar round-trip returns the same instant.
   */
  public static Date parseDateWith(String value, String pattern) {
    SimpleDateFormat dateFormat = createFormat(pattern);

    Calendar c = Calendar.getInstance(GMT);

    try {
      Date parsedDate = dateFormat.parse(value);
      c.setTimeInMillis(parsedDate.getTime());
    } catch (ParseException e) {
      return null;
    }

    return c.getTime();
  }

  public static Calendar parseCalendar(String value, String... pattern) {
    for (String p : pattern) {
      Calendar calendar = parseCalendarWith(value, p);

      if (calendar != null) {
        return calendar;
      }

    }

    return null;
  }

  public static Calendar parseCalendarWith(String value, String pattern) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
    dateFormat.setTimeZone(GMT);

    Calendar c = null;
    try {
      Date date = dateFormat.parse(value);

      c = Calendar.getInstance(GMT);
      c.setTimeInMillis(date.getTime());
    } catch (ParseException e) {
      return null;
    }

    return c;
  }

  /**
   * The deprecated Date constructor uses the default time zone, unlike the Calendar overloads
   * below, which build GMT values.
   */
  public static Date startOfDay(Date date) {
    return new Date(date.getYear(), date.getMonth(), date.getDate(), 0, 0, 0);
  }

  public static Date endOfDay(Date date) {
    return new Date(date.getYear(), date.getMonth(), date.getDate(), 23, 59, 59);
  }

  /**
   * Year, month and day are read in the input's own zone and rebuilt as midnight GMT; clear() also
   * zeroes the milliseconds.
   */
  public static Calendar startOfDay(Calendar calendar) {
    Calendar calFrom = Calendar.getInstance(GMT);

    calFrom.clear();
    calFrom.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

    return calFrom;
  }

  /**
   * Milliseconds are zero, so the result is 23:59:59.000 GMT.
   */
  public static Calendar endOfDay(Calendar calendar) {
    Calendar calUntil = Calendar.getInstance(GMT);

    calUntil.clear();
    calUntil.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);

    return calUntil;
  }

  /**
   * "7:45" gives today at 07:45:00 in the default zone; text that fails the pattern or the number
   * parsing is reported as a ParseException at offset 0.
   */
  public static synchronized Calendar parseTimeOfDay(String fineTime) throws ParseException {
    Calendar calendar = Calendar.getInstance();

    try {
      Matcher timeMatcher = timePattern.matcher(fineTime);
      if (!timeMatcher.find()) {
        throw new ParseException("Wrong time format", 0);
      }

      calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeMatcher.group(1)));
      calendar.set(Calendar.MINUTE, Integer.parseInt(timeMatcher.group(2)));
      calendar.set(Calendar.SECOND, 0);
    } catch (IllegalStateException e) {
      throw new ParseException(e.getMessage(), 0);
    } catch (NumberFormatException e) {
      throw new ParseException(e.getMessage(), 0);
    }

    return calendar;
  }

  /**
   * Synchronized because the shared SimpleDateFormat is not thread-safe; formats in the default
   * zone.
   */
  public static synchronized String formatTime(Calendar calendar) {
    return timeFormat.format(calendar.getTime());
  }

  /**
   * Unlike calendarFromMillis, a bad string throws NumberFormatException, and the result is in the
   * default zone.
   */
  public static Calendar calendarFromMillisStrict(String millis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(Long.parseLong(String.valueOf(millis)));
    return calendar;
  }

  /**
   * The date's day and time are moved into dateFrom's year, and one year later if that falls
   * before dateFrom, so ranges crossing a year end work. From 1 December to 31 January, a date of
   * 15 January becomes 15 January of the following year and is inside; a null date gives false.
   */
  public static boolean isTimeInRange(Date date, Calendar dateFrom, Calendar dateUntil) {
    Calendar targetCalendar = null;
    if (date != null) {
      targetCalendar = Calendar.getInstance();
      targetCalendar.setTime(date);

      targetCalendar.set(Calendar.YEAR, dateFrom.get(Calendar.YEAR));

      if (targetCalendar.before(dateFrom)) {
        targetCalendar.add(Calendar.YEAR, 1);
      }
    }

    if (targetCalendar == null || targetCalendar.before(dateFrom) || targetCalendar.after(dateUntil))
      return false;

    return true;
  }

  /**
   * Offsets are applied minute, hour, day, month, year; a leading "+" or "-" adds, a bare number
   * sets. Every string must parse as an integer, or a NumberFormatException escapes with the
   * calendar partly changed.
   */
  public static Calendar applyRelativeOffsets(Calendar c, String years, String months, String days,
      String hours, String minutes) {
    applyOffset(c, Calendar.MINUTE, minutes);
    applyOffset(c, Calendar.HOUR_OF_DAY, hours);
    applyOffset(c, Calendar.DAY_OF_MONTH, days);

    {
      // An absolute month is 1-based: "3" sets March (Calendar.MONTH 2), while "+3" adds three
      // months.
      boolean isRelative = months.startsWith("+") || months.startsWith("-");

      months = months.replace("+", "");
      int offset = Integer.parseInt(months);

      if (isRelative) {
        c.add(Calendar.MONTH, offset);
      } else {
        c.set(Calendar.MONTH, offset - 1);
      }
    }

    applyOffset(c, Calendar.YEAR, years);

    return c;
  }

  /**
   * A bare number is set raw on the field, for example "5" on DAY_OF_MONTH gives the 5th; "-2"
   * subtracts two.
   */
  private static void applyOffset(Calendar c, int field, String value) {
    boolean isRelative = value.startsWith("+") || value.startsWith("-");

    // Only "+" is stripped; "-" stays so parseInt yields a negative offset.
    value = value.replace("+", "");
    int offset = Integer.parseInt(value);

    if (isRelative) {
      c.add(field, offset);
    } else {
      c.set(field, offset);
    }

  }

  /**
   * The value must start with a full English weekday name, optionally signed, such as "+friday".
   * Without a sign the result is that weekday in c's week, before or after c. "-" forces a date
   * strictly before c and "+" one strictly after: from a Wednesday, "+monday" finds Monday of the
   * same week, which is earlier, and adds 7 days. Unknown names return null, and c itself is never
   * changed.
   */
  public static Calendar applyWeekdayOffset(Calendar c, String value) {
    boolean backward = value.startsWith("-");
    boolean forward = value.startsWith("+");

    String weekday = value.replace("+", "").replace("-", "");

    boolean found = false;
    Calendar cc = (Calendar) c.clone();
    for (Object k : weekdayMap.keySet()) {
      if (weekday.startsWith((String) k)) {
        found = true;

        // Keeping c's week pins the weekday to the same week, whose first day follows the
        // calendar's locale.
        cc.set(Calendar.WEEK_OF_MONTH, c.get(Calendar.WEEK_OF_MONTH));
        cc.set(Calendar.DAY_OF_WEEK, (Integer) weekdayMap.get(k));

        break;
      }
    }

    if (!found) {
      // weekdayShift string contains unknown string
      cc = null;
    } else if (backward && !cc.before(c)) {
      // move back
      cc.add(Calendar.DAY_OF_MONTH, -7);
    } else if (forward && !cc.after(c)) {
      // move forward
      cc.add(Calendar.DAY_OF_MONTH, 7);
    }

    return cc;
  }

  /**
   * If the time is already past on from's day, it is taken on the next day: from 15:00, 9:30 gives
   * 9:30 the next day.
   */
  public static Calendar atTime(Calendar from, int hour, int minute) {
    // A time equal to from is kept on the same day, because before() is strict; from's
    // milliseconds carry over.
    Calendar calendar = (Calendar) from.clone();
    calendar.set(Calendar.HOUR_OF_DAY, hour);
    calendar.set(Calendar.MINUTE, minute);
    calendar.set(Calendar.SECOND, 0);

    if (calendar.before(from)) {
      calendar.add(Calendar.DAY_OF_MONTH, 1);
    }

    return calendar;
  }

  @Deprecated
  public static String formatDateTime(Calendar c) {
    // Calendar months are 0-based, hence the +1; output is day-month-year hours:minutes:seconds
    // with zero padding.
    return String.format("%02d-%02d-%04d %02d:%02d:%02d", c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1,
        c.get(Calendar.YEAR), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
  }

  /**
   * Every format made here reads and writes GMT.
   */
  public static SimpleDateFormat createFormat(String pattern) {
    SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
    dateFormat.setTimeZone(GMT);

    return dateFormat;
  }

  /**
   * The wall-clock fields of value are copied into a GMT calendar and formatted in GMT, so the
   * text shows value's own fields whatever its zone: 09:30 in UTC+2 prints 09:30, not 07:30.
   */
  public static String formatWithPattern(Calendar value, String pattern) {
    SimpleDateFormat dateFormat = createFormat(pattern);


    Calendar gmtCalendar = Calendar.getInstance(GMT);
    gmtCalendar.clear();
    gmtCalendar.set(value.get(Calendar.YEAR), value.get(Calendar.MONTH), value.get(Calendar.DAY_OF_MONTH),
        value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE), value.get(Calendar.SECOND));

    String result = dateFormat.format(gmtCalendar.getTime());

    return result;
  }

}

/*
 * Converts skill variable values between typed objects, text and SharedPreferences entries,
 * choosing the form by VariableType. loadVariable reads the stored entry and, when there is none,
 * resolves the definition's default text through parseContextValue. writePreference turns text
 * input into a typed value with parseValue and stores it in the type's preference form.
 * formatValue and formatDateWithPattern turn values back into text. parseContextValue, with
 * parseDate and parseTime, resolves relative date and time expressions, "here" and "birthday"
 * against the current GMT time and optional settings.
 */
package com.belvaren.massistant.skills.variables;

import android.content.SharedPreferences;

import com.common.util.ArrayChecks;
import com.belvaren.massistant.service.profile.AssistantSettings;
import com.belvaren.massistant.skills.variables.types.Location;
import com.belvaren.massistant.skills.variables.types.StringTable;
import com.belvaren.massistant.skills.variables.types.Time;
import com.belvaren.massistant.util.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class VariableConverter {
  private static final String TAG = VariableConverter.class.getSimpleName();

  /**
   * Signed date offset at the start, such as "+1-2-3"; one sign covers all three numbers.
   */
  private static final Pattern DATE_PATTERN = Pattern.compile("^([+-])?(\\d+)-(\\d+)-(\\d+)");
  /**
   * Signed time offset at the end, such as "-1:30".
   */
  private static final Pattern TIME_PATTERN = Pattern.compile("([+-])?(\\d+):(\\d+)$");
  /**
   * Absolute time in parentheses at the end, such as "(14:30)".
   */
  private static final Pattern PAREN_TIME_PATTERN = Pattern
      .compile("\\((\\d+):(\\d+)\\)$");
  /**
   * A word and then a time in parentheses at the end, such as "(at 14:30)".
   */
  private static final Pattern PAREN_NAMED_TIME_PATTERN = Pattern
      .compile("\\(\\S+\\s+(\\d+):(\\d+)\\)$");

  public static Comparable loadVariable(final VariableDefinition def, final String key, final SharedPreferences sp) {
    Comparable tmp = readPreference(def.getType(), key, sp);
    // With no stored entry, only a non-empty default is parsed, and always with null settings. So
    // a "here" or "birthday" default gives null, as does any default of STRING, BOOLEAN, INTEGER
    // or TABLE, which parseContextValue leaves null.
    return tmp == null && !ArrayChecks.isNullOrEmpty(def.getDefaultValue())
        ? parseContextValue(def.getType(), def.getDefaultValue(), null)
        : tmp;
  }

  private static Comparable readPreference(final VariableType type, final String key, final SharedPreferences sp) {
    Comparable result = null;
    // A missing key gives null, so the default in loadVariable can apply.
    if (!sp.contains(key)) {
      // nothing stored under the key
    } else {
      try
      {
        long tmp;
        Calendar calendar;
        switch (type) {
          case TABLE:
            try {
              // A table is returned even for bad JSON, so loadVariable then skips the default.
              result = StringTable.parseJSON(sp.getString(key, "[]"));
            } catch (JSONException e) {
              // invalid JSON gives an empty table
              result = new StringTable();
            }
            break;
          case LOCATION:
            String any = sp.getString(key, null);
            result = any == null ? null : Location.parse(any);
            break;
          case STRING:
            result = sp.getString(key, null);
            break;
          case BOOLEAN:
            // A stored entry of another preference type makes the getter throw, and the catch
            // below turns that into null.
            result = Boolean.valueOf(sp.getBoolean(key, false));
            break;
          case INTEGER:
            result = Integer.valueOf(sp.getInt(key, 0));
            break;
          case DATE:
          case DATETIME:
            tmp = sp.getLong(key, 0L);

            // DATE and DATETIME both hold epoch millis and come back as a GMT Calendar.
            calendar = DateUtils.nowGmt();
            calendar.setTimeInMillis(tmp);
            result = calendar;
            break;
          case TIME:
            // TIME is stored as the long from getTotalSeconds in writePreference and rebuilt here
            // with new Time.
            tmp = sp.getLong(key, 0L);
            result = new Time(tmp);
            break;
          default:
            break;
        }
      } catch (Exception e) {
        // an unreadable value counts as missing
      }
    }
    return result;
  }

  public static boolean writePreference(final VariableType type, final String key, final SharedPreferences sp, final Object value)
  {
    Object rawData;
    // Text is parsed to the type first; a non-string value is stored as given and must already be
    // of the type's class.
    if ((value instanceof String))
       rawData = parseValue(type, (String) value);
    else {
       rawData = value;
    }
    android.content.SharedPreferences.Editor edit = sp.edit();
    long tmp;
    boolean saved;
    try {
      // A null value, including text that parseValue could not parse, removes the key. For
      // example, INTEGER with "abc" deletes the stored integer.
      if (rawData != null) {
         switch (type) {
         case TABLE:
            edit.putString(key, ((StringTable) rawData).toJSONString());
            break;
         case LOCATION:
            edit.putString(key, ((Location) rawData).toString());
            break;
         case STRING:
            edit.putString(key, (String) rawData);
            break;
         case BOOLEAN:
            edit.putBoolean(key, ((Boolean) rawData).booleanValue());
            break;
         case INTEGER:
            edit.putInt(key, ((Integer) rawData).intValue());
            break;
         case DATETIME:
            Calendar now = (Calendar) rawData;
            tmp = now.getTimeInMillis();
            edit.putLong(key, tmp);
            break;
         case DATE:
            // DATE sets the time fields of the Calendar itself to 00:00:00.000 in its own time
            // zone before storing its millis.
            Calendar onlyDate = (Calendar) rawData;
            onlyDate.set(Calendar.HOUR_OF_DAY, 0);
            onlyDate.set(Calendar.MINUTE, 0);
            onlyDate.set(Calendar.SECOND, 0);
            onlyDate.set(Calendar.MILLISECOND, 0);
            tmp = onlyDate.getTimeInMillis();
            edit.putLong(key, tmp);
            break;
         case TIME:
            edit.putLong(key, ((Time) rawData).getTotalSeconds());
            break;
        }         
      } else {
         edit.remove(key);
      }

    } catch (Exception e) {
      // a value that does not fit the type is not saved
    } finally {
      // The return value is commit's result, so it can be true even when the catch skipped the
      // value.
      saved = edit.commit();
    }
    return saved;
  }

  /**
   * Turns text into the type's object; any exception, such as NumberFormatException for INTEGER,
   * gives null.
   */
  public static Comparable parseValue(final VariableType type, final String value) {
    Comparable tmp = null;
    try {
      switch (type) {
      case TABLE:
        try {
          tmp = StringTable.parseJSON(value);
        } catch (JSONException e) {
          // invalid JSON gives an empty table
          tmp = new StringTable();
        }
        break;
      case LOCATION:
        tmp = Location.parse(value);
        break;
      case STRING:
        tmp = value;
        break;
      case BOOLEAN:
        // Empty text gives null rather than false.
        tmp = ArrayChecks.isNullOrEmpty(value)
            ? null
            : ArrayChecks.parseBoolean(value, false);
        break;
      case INTEGER:
        tmp = Integer.parseInt(value);
        break;
      case DATETIME:
        // If the pattern gives null, calendarFromMillis is tried on the same text.
        tmp = DateUtils.parseCalendarWith(value, "dd.MM.yyy hh:mm");
        tmp = tmp == null
            ? DateUtils.calendarFromMillis(value)
            : tmp;
        break;
      case DATE:
        tmp = DateUtils.parseCalendarWith(value, "dd.MM.yyy");
        tmp = tmp == null
            ? DateUtils.calendarFromMillis(value)
            : tmp;
        break;
      case TIME:
        Time time = Time.fromString(value);
        tmp = time;
        time.getDate();
        break;

      }
    } catch (Exception e) {
      // an unparsable value gives null
      tmp = null;
    }
    return tmp;
  }

  public static String formatValue(final VariableType type, final Object value)
  {
    // Null gives null; DATE and DATETIME use Date.toString, and TIME gives its total seconds as
    // text.
    String result = null;
    if (value != null) {
       switch (type) {
       case TABLE:
          result = ((StringTable) value).toJSONString();
          break;
       case LOCATION:
          result = ((Location) value).toString();
        break;
       case STRING:
       case BOOLEAN:
       case INTEGER:
          result = String.valueOf(value);
          break;
       case DATETIME:
       case DATE:
          result = String.valueOf(((Calendar) value).getTime());
          break;
       case TIME:
          result = String.valueOf(((Time) value).getTotalSeconds());
        break;
       }         
    }
    return result;
  }

  /**
   * Only DATE, DATETIME and TIME are formatted with the pattern; other types and null give null.
   */
  public static String formatDateWithPattern(final VariableType type, final Object o, final String format) {
    String result = null;
    if (o != null) {
       switch (type) {
       case DATETIME:
       case DATE:
          Calendar now = (Calendar) o;
          result = DateUtils.formatWithPattern(now, format);
          break;
       case TIME:
          Time t = (Time) o;
          // SimpleDateFormat here uses the default locale and time zone.
          result = new SimpleDateFormat(format).format(t.getDate());
          break;
       case STRING:
       case LOCATION:
       case TABLE:
       case BOOLEAN:
       case INTEGER:
          break;
       }         
    }
    return result;
  }

  /**
   * STRING, BOOLEAN, INTEGER and TABLE always give null; the other types are resolved relative to
   * the current GMT time.
   */
  public static Comparable parseContextValue
       (VariableType type, String value, AssistantSettings settings) {
    final Calendar nowTime = DateUtils.nowGmt();
    Comparable tmp = null;
    switch (type) {
      case STRING:
      case BOOLEAN:
      case INTEGER:
        break;
      case LOCATION:
        if ("here".equalsIgnoreCase(value)) {
          // the current location is known only with settings
          if (settings != null) {
            tmp = settings.getCurrentLocation();
          }
        } else {
          tmp = Location.parse(value);
        }
        break;
      case DATETIME:
        Matcher namedTimeMatcher = PAREN_NAMED_TIME_PATTERN
            .matcher(value);
        // A named time is checked before any date part: "(at 09:15)" passes 9 and 15 to atTime on
        // the current time.
        if (namedTimeMatcher.find()) {
          tmp = DateUtils
              .atTime(nowTime,
                  Integer.parseInt(namedTimeMatcher.group(1)),
                  Integer.parseInt(namedTimeMatcher.group(2)));
        } else {
          // Otherwise both a date form and a time form are needed. "+0-0-1" alone matches no time
          // pattern, so parseTime returns null, and so does the whole value.
          Calendar dateCalendar = parseDate(value, nowTime, settings);
          tmp = dateCalendar != null
              ? parseTime(value, dateCalendar)
              : null;
        }
        tmp = tmp != null
            ? tmp
            : null;
        break;
      case DATE:
        // Offsets apply to the current time with its time-of-day fields set to zero.
        nowTime.set(Calendar.HOUR_OF_DAY, 0);
        nowTime.set(Calendar.MINUTE, 0);
        nowTime.set(Calendar.SECOND, 0);
        nowTime.set(Calendar.MILLISECOND, 0);
        Calendar dateCalendar = parseDate(value, nowTime, settings);
        tmp = dateCalendar != null
            ? dateCalendar
            : null;
        break;
      case TABLE:
        break;
      case TIME:
        // Date fields and milliseconds are set to zero before the time form is applied.
        nowTime.set(Calendar.YEAR, 0);
        nowTime.set(Calendar.MONTH, 0);
        nowTime.set(Calendar.DAY_OF_MONTH, 0);
        nowTime.set(Calendar.MILLISECOND, 0);
        Calendar timeCalendar = parseTime(value, nowTime);
        tmp = timeCalendar != null
            ? new Time(timeCalendar)
            : null;
    }
    return tmp;
  }

  private static Calendar parseDate(String value, Calendar dateCalendar,
      AssistantSettings settings) {
    // A leading signed offset is applied first; otherwise a weekday offset is tried, then
    // "birthday", which needs settings.
    Matcher dateMatcher = DATE_PATTERN.matcher(value);
    if (dateMatcher.find()) {
      String sign = dateMatcher.group(1);
      // Without a sign the groups pass unsigned: "1-2-3" gives "1", "2", "3", while "-1-2-3" gives
      // "-1", "-2", "-3", with "+0" in the two time slots.
      sign = ArrayChecks.isNullOrEmpty(sign) ? "" : sign;
      dateCalendar = DateUtils.applyRelativeOffsets(dateCalendar, sign
          + dateMatcher.group(2), sign + dateMatcher.group(3), sign
          + dateMatcher.group(4), "+0", "+0");
    } else {
      dateCalendar = DateUtils.applyWeekdayOffset(dateCalendar, value);

      if (dateCalendar == null) {
        if ("birthday".equalsIgnoreCase(value)) {
          dateCalendar = settings == null
              ? null
              : settings.getBirthdayCalendar();
        } else {
          dateCalendar = null;
        }
      }
    }
    return dateCalendar;
  }

  private static Calendar parseTime(String value, Calendar timeCalendar) {
    Calendar tmp = null;
    Matcher d = TIME_PATTERN.matcher(value);
    if (d.find()) {
      String sign = d.group(1);
      // As in parseDate, "+1:30" passes "+1" and "+30" as the last two offsets, with "+0" in the
      // three date slots.
      sign = ArrayChecks.isNullOrEmpty(sign) ? "" : sign;
      tmp = DateUtils.applyRelativeOffsets(timeCalendar, "+0", "+0",
          "+0", sign + d.group(2), sign + d.group(3));
    } else {
      // Without an offset, a time in parentheses such as "(14:30)" passes 14 and 30 to atTime; if
      // neither form matches, the result is null.
      Matcher dd = PAREN_TIME_PATTERN.matcher(value);
      if (dd.find()) {
        tmp = DateUtils.atTime(timeCalendar,
            Integer.parseInt(dd.group(1)), Integer.parseInt(dd
                .group(2)));
      }
    }
    return tmp;
  }
}

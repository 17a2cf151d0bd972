/*
 * Moves single calendar events between the Android calendar provider and a set of public fields.
 * To back up, call getEventCount to load the ids ordered by _ID, use resolveField to map an index
 * to an id, and call isFieldSet to fill the fields and reminders of that id. To restore, set the
 * fields, call allocateAlarms, then setAlarm for each reminder, then build to insert. expandRrule
 * is a static helper that turns vCalendar 1.0 repeat rules into RRULE text.
 */
package com.talletia.backup.calendar2;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.text.format.Time;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * One calendar event as VEventCodec reads and writes it, over the calendar provider. Times are
 * epoch milliseconds as decimal strings; alarms are minutes before the start.
 */
public final class CalendarEngine {
    public String timezone, summary, dtStart, dtEnd, location, description, duration, rrule, dtStamp, uid;
    /**
     * allDay holds the provider's ALL_DAY value, or 0 when it is absent. After allocateAlarms,
     * alarmCount equals the length of alarmMinutes.
     */
    public int allDay, alarmCount;
    /**
     * One minutes string per reminder. build skips null entries and trims the rest before parsing
     * them.
     */
    public String[] alarmMinutes;

    /**
     * Indexed by Time.weekDay, where 0 is Sunday.
     */
    private static final String[] WEEKDAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    private final Context context;
    /**
     * Stays null until getEventCount runs, so resolveField depends on that call coming first.
     */
    private List<Integer> eventIds;

    public CalendarEngine(Context context) {
        this.context = context;
    }

    /**
     * Returns null both for a column the cursor lacks and for a null value.
     */
    private static String get(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    /**
     * Counts every Events row. A null cursor or any exception counts as 0.
     */
    public int getTotalCount() {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Events.CONTENT_URI, new String[] {Events._ID}, null, null, null);
            return c == null ? 0 : c.getCount();
        } catch (Exception e) {
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Size of the calendar provider's database file; 0 when it cannot be read. */
    public long getTotalSize() {
        // With no events, the file is not consulted at all and the size is 0.
        return getTotalCount() > 0 ? new File("/data/data/com.android.providers.calendar/databases/calendar.db").length() : 0;
    }

    /** Loads the event ids that resolveField indexes into. */
    public int getEventCount() {
        eventIds = new ArrayList<Integer>();
        // Ordering by _ID keeps the index order the same across calls.
        Cursor c = context.getContentResolver().query(Events.CONTENT_URI, new String[] {Events._ID}, null, null, Events._ID);
        if (c != null) {
            while (c.moveToNext()) {
                eventIds.add(c.getInt(0));
            }
            c.close();
        }
        return eventIds.size();
    }

    /**
     * Valid for indexes 0 to getEventCount()-1 of the last load.
     */
    public int resolveField(int index) {
        return eventIds.get(index);
    }

    /** Loads the event with this id and its reminders; false when there is no such event. */
    public boolean isFieldSet(int id) {
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(ContentUris.withAppendedId(Events.CONTENT_URI, id), null, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            if (!c.moveToFirst()) {
                return false;
            }
            timezone = get(c, Events.EVENT_TIMEZONE);
            summary = get(c, Events.TITLE);
            dtStart = get(c, Events.DTSTART);
            dtEnd = get(c, Events.DTEND);
            location = get(c, Events.EVENT_LOCATION);
            description = get(c, Events.DESCRIPTION);
            duration = get(c, Events.DURATION);
            rrule = get(c, Events.RRULE);
            uid = get(c, Events._SYNC_ID);
            // ALL_DAY is read as text and parsed as an int. A null value becomes 0.
            String day = get(c, Events.ALL_DAY);
            allDay = day == null ? 0 : Integer.parseInt(day);
            // The stamp is the moment of reading, not a value stored with the event.
            dtStamp = String.valueOf(System.currentTimeMillis());
        } finally {
            c.close();
        }
        // The alarms are reset first, so an event without reminders does not carry over the
        // previous event's alarms.
        alarmCount = 0;
        alarmMinutes = null;
        c = cr.query(Reminders.CONTENT_URI, new String[] {Reminders.MINUTES}, Reminders.EVENT_ID + "=?", new String[] {String.valueOf(id)}, null);
        if (c != null) {
            // The array is sized from the cursor's row count, then filled in row order.
            allocateAlarms(c.getCount());
            for (int i = 0; c.moveToNext(); i++) {
                alarmMinutes[i] = c.getString(0);
            }
            c.close();
        }
        return true;
    }

    /**
     * Must come before setAlarm, and it discards any earlier alarms.
     */
    public void allocateAlarms(int count) {
        alarmCount = count;
        alarmMinutes = new String[count];
    }

    public void setAlarm(int index, String minutes) {
        alarmMinutes[index] = minutes;
    }

    /**
     * Inserts the event into the first calendar the user may write to, with one reminder per
     * alarm. Returns 8193, 8194 on failure, 8196 when storage is full.
     */
    public int build() {
        ContentResolver cr = context.getContentResolver();
        try {
            // Only calendars with at least contributor access qualify, and the first row returned
            // is used.
            Cursor c = cr.query(Calendars.CONTENT_URI, new String[] {Calendars._ID},
                    Calendars.CALENDAR_ACCESS_LEVEL + ">=?", new String[] {String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
            if (c == null) {
                return 8194;
            }
            long calendarId = c.moveToFirst() ? c.getLong(0) : -1;
            c.close();
            // Nothing is inserted without a writable calendar (id -1) or a start time.
            if (calendarId < 0 || dtStart == null) {
                return 8194;
            }
            ContentValues v = new ContentValues();
            v.put(Events.CALENDAR_ID, calendarId);
            v.put(Events.TITLE, summary);
            v.put(Events.EVENT_LOCATION, location);
            v.put(Events.DESCRIPTION, description);
            v.put(Events.DTSTART, Long.parseLong(dtStart));
            // A null or empty zone falls back to the device's default zone id.
            v.put(Events.EVENT_TIMEZONE, timezone == null || timezone.length() == 0 ? TimeZone.getDefault().getID() : timezone);
            v.put(Events.ALL_DAY, allDay);
            v.put(Events.HAS_ALARM, alarmCount > 0 ? 1 : 0);
            // A recurring event takes a duration instead of an end
            if (rrule != null) {
                v.put(Events.RRULE, rrule);
                if (duration == null && dtEnd != null) {
                    // Example: a start of 1000000 and an end of 4600000 give
                    // (4600000-1000000)/1000 = 3600, so the duration is "P3600S". Integer division
                    // drops any sub-second part.
                    duration = "P" + (Long.parseLong(dtEnd) - Long.parseLong(dtStart)) / 1000 + "S";
                }
                v.put(Events.DURATION, duration);
            } else if (dtEnd != null) {
                v.put(Events.DTEND, Long.parseLong(dtEnd));
            } else {
                v.put(Events.DURATION, duration);
            }
            Uri uri = cr.insert(Events.CONTENT_URI, v);
            if (uri == null) {
                return 8194;
            }
            // The new event's id links each reminder row to it.
            long eventId = ContentUris.parseId(uri);
            for (int i = 0; i < alarmCount; i++) {
                if (alarmMinutes[i] == null) {
                    continue;
                }
                ContentValues r = new ContentValues();
                r.put(Reminders.EVENT_ID, eventId);
                // A minutes string that is not a number throws here, so build returns 8194 even
                // though the event row is already inserted.
                r.put(Reminders.MINUTES, Integer.parseInt(alarmMinutes[i].trim()));
                r.put(Reminders.METHOD, Reminders.METHOD_ALERT);
                cr.insert(Reminders.CONTENT_URI, r);
            }
            return 8193;
        } catch (SQLiteFullException e) {
            return 8196;
        } catch (Exception e) {
            return 8194;
        }
    }

    /**
     * Turns a vCalendar 1.0 rule ("W1 MO TH #10", "MD1 15 20241231T000000Z", "D2 #0") into an
     * RFC 2445 RRULE. Without a day or month list the rule is anchored at the start; "#0" repeats
     * forever. A rule already in RFC 2445 form is returned as it is.
     */
    public static String expandRrule(String rule, Time start) {
        // The first whitespace-separated token holds the frequency letters and the interval. The
        // rest are counts, end dates or list items.
        String[] parts = rule.trim().split("\\s+");
        String head = parts[0];
        if (head.startsWith("FREQ=")) {
            return rule;
        }
        // Example: "W1" has the digit '1' second, so skip is 1, the kind is "W" and the interval
        // is "1". "MD1" has a letter second, so skip is 2, the kind is "MD" and the interval is
        // "1".
        int skip = head.length() > 1 && Character.isLetter(head.charAt(1)) ? 2 : 1;
        String kind = head.substring(0, skip);
        // Any kind that is not D or W and does not start with M, such as YM or YD, maps to YEARLY.
        String freq = kind.equals("D") ? "DAILY" : kind.equals("W") ? "WEEKLY" : kind.startsWith("M") ? "MONTHLY" : "YEARLY";
        StringBuilder out = new StringBuilder("FREQ=").append(freq);
        String interval = head.substring(skip);
        // An interval of 1, or none at all, is left out because RRULE defaults to 1.
        if (interval.length() > 0 && !interval.equals("1")) {
            out.append(";INTERVAL=").append(interval);
        }
        StringBuilder list = new StringBuilder();
        String nth = "";
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i];
            // "#n" adds COUNT=n. "#0" adds no COUNT, so the rule has no end.
            if (p.startsWith("#")) {
                if (!p.equals("#0")) {
                    out.append(";COUNT=").append(p.substring(1));
                }
            } else if (p.length() >= 15 && Character.isDigit(p.charAt(0))) {
                out.append(";UNTIL=").append(p);
            } else if (kind.equals("MP") && (p.endsWith("+") || p.endsWith("-"))) {
                nth = (p.endsWith("-") ? "-" : "") + p.substring(0, p.length() - 1);
            } else {
                // The remaining tokens are joined by commas, each with the current nth prefix.
                // "LD" becomes -1.
                list.append(list.length() > 0 ? "," : "").append(nth).append(p.equals("LD") ? "-1" : p);
            }
        }
        // With no list tokens, the rule is anchored at the start. Example: an MP rule starting on
        // Thursday the 15th gives (15-1)/7+1 = 3, so 3TH.
        if (list.length() == 0) {
            if (kind.equals("W")) {
                list.append(WEEKDAYS[start.weekDay]);
            } else if (kind.equals("MP")) {
                list.append((start.monthDay - 1) / 7 + 1).append(WEEKDAYS[start.weekDay]);
            } else if (kind.equals("MD")) {
                list.append(start.monthDay);
            } else if (kind.equals("YM")) {
                // Time.month is 0-based, so 1 is added. Time.yearDay below is 0-based in the same
                // way.
                list.append(start.month + 1);
            } else if (kind.equals("YD")) {
                list.append(start.yearDay + 1);
            }
        }
        // A kind with no anchor, such as D, has an empty list here and gets no BY part.
        if (list.length() > 0) {
            String by = kind.equals("W") || kind.equals("MP") ? "BYDAY" : kind.equals("MD") ? "BYMONTHDAY" : kind.equals("YM") ? "BYMONTH" : "BYYEARDAY";
            out.append(';').append(by).append('=').append(list);
        }
        return out.toString();
    }
}

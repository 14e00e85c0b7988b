/*
 * Wraps a single millisecond count since the epoch as an immutable value. Factory methods build it
 * from calendar fields read in the default zone or in UTC. Comparison, equality and hashing all
 * use that count alone. The formatting methods and the day and today methods turn it back into
 * zone-dependent text or into the midnight that starts a calendar day. Each call builds its own
 * Calendar or SimpleDateFormat, so calls share no mutable state beyond the fixed UTC zone.
 */
package com.quamevel.utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 An immutable point in time, held as milliseconds since the epoch, in the manner
 of the .NET DateTime object.
 */
public final class DateTime implements Comparable<DateTime> {
    /**
     * Shared by every UTC factory, formatter, parser and day method; TimeZone is only read here,
     * never changed.
     */
    private static TimeZone _utcTimeZone = TimeZone.getTimeZone("UTC");
    /**
     * Milliseconds since the epoch. The name follows .NET, but the unit is the one used by
     * System.currentTimeMillis and Date.
     */
    private long _ticks;

    /**
     * Yields, for example, 1970-01-01T00:00:00Z for ticks 0.
     */
    public String toString() {
        // ISO 8601 date time format, in UTC
        return formatUtc("yyyy-MM-dd'T'HH:mm:ss'Z'");
    }

    /**
     * month is 1-based here and shifted to Calendar's 0-based month, so 1 means January. clear()
     * first zeroes the milliseconds and any field not set, so the result falls on a whole second
     * in the default zone.
     */
    public static DateTime fromLocal(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        return new DateTime(calendar.getTimeInMillis());
    }

    /**
     * Midnight at the start of the given day in the default zone, with a 1-based month.
     */
    public static DateTime fromLocal(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(TimeZone.getDefault());
        calendar.clear();
        calendar.set(year, month - 1, day);
        return new DateTime(calendar.getTimeInMillis());
    }

    public static DateTime fromUtc(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = new GregorianCalendar(_utcTimeZone);
        // Clearing resets every field, including milliseconds, so only the values passed to set
        // decide the instant, read in UTC.
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return new DateTime(calendar.getTimeInMillis());
    }

    /**
     * Midnight UTC at the start of the given day; month is 1-based and shifted down by one for
     * Calendar.
     */
    public static DateTime fromUtc(int year, int month, int day) {
        Calendar calendar = new GregorianCalendar(_utcTimeZone);
        calendar.clear();
        calendar.set(year, month - 1, day);
        return new DateTime(calendar.getTimeInMillis());
    }

    public DateTime(long ticks) {
        _ticks = ticks;
    }

    public long getTicks() {
        return _ticks;
    }

    /**
     * Compares with explicit tests rather than subtracting, because the difference of two longs
     * cast to int could overflow and flip the sign.
     */
    public int compareTo(DateTime that) {
        if (this._ticks < that._ticks)
            return -1;
        else if (this._ticks > that._ticks)
            return 1;
        else
            return 0;
    }

    /**
     * Folds the high 32 bits into the low 32, so instants that differ only above bit 31 still hash
     * differently.
     */
    public int hashCode() {
        return (int) _ticks ^ (int) (_ticks >> 32);
    }

    public boolean equals(Object obj) {
        // A null argument fails instanceof, so equals(null) returns false rather than throwing.
        if (!(obj instanceof DateTime))
            return false;

        DateTime that = (DateTime) obj;
        return this._ticks == that._ticks;
    }

    public boolean lessThan(DateTime that) {
        return this._ticks < that._ticks;
    }

    public boolean lessThanEqualTo(DateTime that) {
        return this._ticks <= that._ticks;
    }

    public boolean greaterThan(DateTime that) {
        return this._ticks > that._ticks;
    }

    public boolean greaterThanEqualTo(DateTime that) {
        return this._ticks >= that._ticks;
    }

    /**
     * Returns a new instance and leaves this one unchanged, keeping the type immutable.
     */
    public DateTime add(TimeSpan that) {
        return new DateTime(this._ticks + that.getTicks());
    }

    public DateTime subtract(TimeSpan that) {
        return new DateTime(this._ticks - that.getTicks());
    }

    /**
     * Order matters: a.subtract(b) is positive when a is later, e.g. ticks 5000 minus 2000 gives a
     * span of 3000.
     */
    public TimeSpan subtract(DateTime that) {
        return new TimeSpan(this._ticks - that._ticks);
    }

    public String formatLocal(String format) {
        // A new SimpleDateFormat is built on each call because that class keeps mutable state and
        // is not thread-safe to share.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getDefault());
        return simpleDateFormat.format(new Date(_ticks));
    }

    public String formatUtc(String format) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        simpleDateFormat.setTimeZone(_utcTimeZone);
        return simpleDateFormat.format(new Date(_ticks));
    }

    /**
     * Text is read as UTC unless the pattern itself parses a zone; text that does not match raises
     * ParseException instead of returning null.
     */
    public static DateTime parseUtc(String format, String text) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
        simpleDateFormat.setTimeZone(_utcTimeZone);
        Date date = simpleDateFormat.parse(text);
        return new DateTime(date.getTime());
    }

    public static DateTime now() {
        return new DateTime(System.currentTimeMillis());
    }

    /**
     * Reads the current year, month and day as seen in timeZone, then rebuilds that date at
     * 00:00:00.000 in the same zone.
     */
    public static DateTime today(TimeZone timeZone) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.clear();
        calendar.set(year, month, day); // hour, minute, and second will be 0 by default after the clear

        return new DateTime(calendar.getTimeInMillis());
    }

    public static DateTime todayLocal() {
        return today(TimeZone.getDefault());
    }

    public static DateTime todayUtc() {
        return today(_utcTimeZone);
    }

    /**
     * Truncates this instant to the midnight that starts its calendar day in timeZone. The zone
     * can change the day: an instant at 23:30 UTC seen in a zone one hour ahead falls on the next
     * day, so the result is that next day's local midnight.
     */
    public DateTime day(TimeZone timeZone) {
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.setTimeInMillis(_ticks);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.clear();
        calendar.set(year, month, day); // hour, minute, and second will be 0 by default after the clear

        return new DateTime(calendar.getTimeInMillis());
    }

    public DateTime dayLocal() {
        return day(TimeZone.getDefault());
    }

    public DateTime dayUtc() {
        return day(_utcTimeZone);
    }
}

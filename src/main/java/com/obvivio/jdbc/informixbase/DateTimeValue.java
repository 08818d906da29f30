/*
 * Stores a DATETIME value field by field, with an optional Calendar that fixes the time zone used
 * on conversion. It is built either from raw fields or from a Timestamp, and toTimestamp turns the
 * fields back into an instant.
 */
package com.obvivio.jdbc.informixbase;

import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A DATETIME value by its fields; the month counts from 0 and the fraction is in nanoseconds.
 */
public class DateTimeValue
{
    private static String footprint = "$Revision: #1 $";

    private int year, month, day, hour, minute, second, nanos;
    /**
     * Null means the default time zone is used.
     */
    private Calendar calendar;

    public DateTimeValue(int year, int month, int day, int hour, int minute, int second, int nanos, Calendar calendar)
    {
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
        this.nanos = nanos;
        this.calendar = calendar;
    }

    public DateTimeValue(Timestamp t)
    {
        // Timestamp's getYear counts from 1900, so 1900 is added; its getMonth already counts from
        // 0, like this class.
        this(t.getYear() + 1900, t.getMonth(), t.getDate(), t.getHours(), t.getMinutes(), t.getSeconds(), t.getNanos(), null);
    }

    public int getYear() { return year; }
    public int getMonth() { return month; }
    public int getDay() { return day; }
    public int getHour() { return hour; }
    public int getMinute() { return minute; }
    public int getSecond() { return second; }
    public int getNanos() { return nanos; }

    /** The same fields as a Timestamp in the value's calendar, or the default time zone. */
    public Timestamp toTimestamp()
    {
        // Clones the calendar so that clear and set do not change the one this value shares.
        Calendar c = calendar == null ? Calendar.getInstance() : (Calendar) calendar.clone();
        // Clearing zeroes the milliseconds, so the fraction comes only from setNanos below.
        c.clear();
        c.set(year, month, day, hour, minute, second);
        Timestamp t = new Timestamp(c.getTimeInMillis());
        // setNanos replaces the whole fraction of a second with the stored nanoseconds.
        t.setNanos(nanos);
        return t;
    }

    @Override
    public String toString()
    {
        // The text follows Timestamp.toString, including the fraction.
        return toTimestamp().toString();
    }
}

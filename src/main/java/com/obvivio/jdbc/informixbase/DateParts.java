package com.obvivio.jdbc.informixbase;

/**
 * The year, month and day of a yyyy-mm-dd date literal, kept as the text given.
 */
public class DateParts
{
    private static String footprint = "$Revision: #1 $";

    private String year, month, day;

    public DateParts(String literal)
    {
        String[] parts = literal.trim().split("-");
        year = parts[0];
        month = parts[1];
        day = parts[2];
    }

    public String getYear() { return year; }
    public String getMonth() { return month; }
    public String getDay() { return day; }
}

/*
 * Holds one column or parameter value as an Object with its value type code, and converts it on
 * demand for each JDBC getter. Numeric getters go through number(), which accepts numbers,
 * booleans as 1 or 0, and numeric text. Text, byte and stream getters go through getObject, so LOB
 * implementations are wrapped and DATETIME values become Timestamp or Time before being converted.
 * A null value gives 0, false or null, and a failed conversion raises SQLState 22018 with message
 * 6100.
 */
package com.obvivio.jdbc.informixbase;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalTime;

/**
 * One value with its value type (3 short, 4 int, 5 long, 6 float, 7 double, 8 BigDecimal,
 * 9 boolean, 10 String, 11 Date, 12 Time, 13 DateTimeValue, 14 binary, 15 ascii stream or NClob,
 * 18 character stream or Clob, 19 Blob, 20 Clob locator) and its conversions to every getter.
 * Bytes and strings convert one byte per character.
 */
public class ColumnValue
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Changed only by the constructor and setValue; the set methods replace the value and leave
     * the type as it was.
     */
    public int type;
    public Object value;

    public ColumnValue(int type)
    {
        this.type = type;
    }

    /**
     * Each setter stores a boxed value without checking it against type.
     */
    public void set(String v) { value = v; }
    public void set(short v) { value = Short.valueOf(v); }
    public void setInt(int v) { value = Integer.valueOf(v); }
    public void set(long v) { value = Long.valueOf(v); }
    public void set(double v) { value = Double.valueOf(v); }
    public void set(float v) { value = Float.valueOf(v); }
    public void set(BigDecimal v) { value = v; }
    public void set(Date v) { value = v; }
    public void set(DateTimeValue v) { value = v; }
    public void setBoolean(boolean v) { value = Boolean.valueOf(v); }

    public void setValue(int type, Object v)
    {
        this.type = type;
        value = v;
    }

    static SQLException cannotConvert(Object v)
    {
        // The message names the value's class, so it needs a non-null value; the getters handle
        // null before calling it.
        return new SQLException(new BaseMessages().getMessage(6100, new String[] { v.getClass().getName() }, true), "22018", 6100);
    }

    private Number number() throws SQLException
    {
        if (value instanceof Number)
            return (Number) value;
        // true counts as 1 and false as 0, so getInt on a Boolean gives 1 or 0.
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue() ? 1 : 0;
        try
        {
            // Other values are parsed as trimmed text: " 12.5 " becomes 12.5, and getInt then
            // truncates it to 12.
            return new BigDecimal(getString().trim());
        }
        catch (NumberFormatException e)
        {
            throw cannotConvert(value);
        }
    }

    /**
     * A null value reads as 0 rather than raising an error.
     */
    public short getShort() throws SQLException { return value == null ? 0 : number().shortValue(); }
    public int getInt() throws SQLException { return value == null ? 0 : number().intValue(); }
    public long getLong() throws SQLException { return value == null ? 0 : number().longValue(); }
    public float getFloat() throws SQLException { return value == null ? 0 : number().floatValue(); }
    public double getDouble() throws SQLException { return value == null ? 0 : number().doubleValue(); }

    public BigDecimal getBigDecimal() throws SQLException
    {
        if (value == null || value instanceof BigDecimal)
            return (BigDecimal) value;
        Number n = number();
        // Float and Double go through their decimal text, so 0.1 becomes 0.1 and not its long
        // binary expansion; any other Number goes through longValue, which drops a fraction.
        return n instanceof Double || n instanceof Float ? new BigDecimal(n.toString()) : new BigDecimal(n.longValue());
    }

    public boolean getBoolean() throws SQLException
    {
        if (value == null)
            return false;
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        // Any non-zero number is true, including 0.5.
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        String s = getString().trim();
        // Only "1", "t" and "true", in any case and after trimming, are true; "yes" is false.
        return s.equals("1") || s.equalsIgnoreCase("t") || s.equalsIgnoreCase("true");
    }

    public String getString() throws SQLException
    {
        Object v = getObject();
        if (v == null || v instanceof String)
            return (String) v;
        if (v instanceof BigDecimal)
            return ((BigDecimal) v).toPlainString();
        if (v instanceof Clob)
            return ((Clob) v).getSubString(1, (int) ((Clob) v).length());
        if (v instanceof Reader)
        {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            try
            {
                // Reads until read returns -1 (or 0), which consumes the Reader, so a second call
                // on the same stream gets less.
                for (int n; (n = ((Reader) v).read(buf)) > 0; )
                    sb.append(buf, 0, n);
            }
            catch (IOException e)
            {
                throw new SQLException(e.getMessage(), "HY000", e);
            }
            return sb.toString();
        }
        if (v instanceof byte[] || v instanceof InputStream || v instanceof Blob)
            return new String(getBytes(), StandardCharsets.ISO_8859_1);
        return v.toString();
    }

    public byte[] getBytes() throws SQLException
    {
        Object v = getObject();
        try
        {
            if (v == null || v instanceof byte[])
                return (byte[]) v;
            if (v instanceof InputStream)
                return ((InputStream) v).readAllBytes();
            if (v instanceof Blob)
                return ((Blob) v).getBytes(1, (int) ((Blob) v).length());
            // Anything else goes through its text, so an Integer 42 gives the two bytes of "42".
            return getString().getBytes(StandardCharsets.ISO_8859_1);
        }
        catch (IOException e)
        {
            throw new SQLException(e.getMessage(), "HY000", e);
        }
    }

    public Date getDate() throws SQLException
    {
        if (value == null || value instanceof Date)
            return (Date) value;
        if (value instanceof DateTimeValue)
        {
            DateTimeValue t = (DateTimeValue) value;
            // DateTimeValue months count from 0, while LocalDate months count from 1.
            return Date.valueOf(LocalDate.of(t.getYear(), t.getMonth() + 1, t.getDay()));
        }
        // Any other java.util.Date is converted by its milliseconds.
        if (value instanceof java.util.Date)
            return new Date(((java.util.Date) value).getTime());
        try
        {
            // Text must be in yyyy-[m]m-[d]d form, or the IllegalArgumentException becomes error
            // 6100.
            return Date.valueOf(getString().trim());
        }
        catch (IllegalArgumentException e)
        {
            throw cannotConvert(value);
        }
    }

    public Time getTime() throws SQLException
    {
        if (value == null || value instanceof Time)
            return (Time) value;
        if (value instanceof DateTimeValue)
        {
            DateTimeValue t = (DateTimeValue) value;
            // The fraction of a second is dropped, because Time keeps whole seconds here.
            return Time.valueOf(LocalTime.of(t.getHour(), t.getMinute(), t.getSecond()));
        }
        if (value instanceof java.util.Date)
            return new Time(((java.util.Date) value).getTime());
        try
        {
            return Time.valueOf(getString().trim());
        }
        catch (IllegalArgumentException e)
        {
            throw cannotConvert(value);
        }
    }

    public DateTimeValue getTimestamp() throws SQLException
    {
        if (value == null || value instanceof DateTimeValue)
            return (DateTimeValue) value;
        // This is tested before java.util.Date because Timestamp is a subclass of it, and the
        // generic branch would keep only milliseconds instead of nanoseconds.
        if (value instanceof Timestamp)
            return new DateTimeValue((Timestamp) value);
        if (value instanceof java.util.Date)
            return new DateTimeValue(new Timestamp(((java.util.Date) value).getTime()));
        String s = getString().trim();
        try
        {
            // A 10-character date-only text gets midnight appended, because Timestamp.valueOf
            // needs a time part.
            return new DateTimeValue(s.length() == 10 ? Timestamp.valueOf(s + " 00:00:00") : Timestamp.valueOf(s));
        }
        catch (IllegalArgumentException e)
        {
            throw cannotConvert(value);
        }
    }

    public CharLob getCharacterStream() throws SQLException
    {
        // A stored CharLob is returned as is, not copied, so every caller reads from the same
        // stream.
        if (value == null || value instanceof CharLob)
            return (CharLob) value;
        Object v = getObject();
        if (v instanceof Clob)
            return new CharLob(((Clob) v).getCharacterStream(), ((Clob) v).length());
        String s = getString();
        return new CharLob(new StringReader(s), s.length());
    }

    public SizedInputStream getAsciiStream() throws SQLException
    {
        if (value == null || value instanceof SizedInputStream)
            return (SizedInputStream) value;
        // US-ASCII encoding replaces each character it cannot map with '?'.
        byte[] b = getString().getBytes(StandardCharsets.US_ASCII);
        return new SizedInputStream(new ByteArrayInputStream(b), b.length);
    }

    public SizedInputStream getBinaryStream() throws SQLException
    {
        if (value == null || value instanceof SizedInputStream)
            return (SizedInputStream) value;
        Object v = getObject();
        if (v instanceof InputStream)
            return new SizedInputStream((InputStream) v, -1);
        if (v instanceof Blob)
            return new SizedInputStream(((Blob) v).getBinaryStream(), ((Blob) v).length());
        byte[] b = getBytes();
        return new SizedInputStream(new ByteArrayInputStream(b), b.length);
    }

    /** The value as the JDBC object users get: LOBs wrapped, DATETIME as Timestamp or Time. */
    public Object getObject()
    {
        // Each call makes a new wrapper, but all of them share the stored implementation.
        if (value instanceof ClobImplementation)
            return new LobWrapper((ClobImplementation) value);
        if (value instanceof BlobImplementation)
            return new BlobValue((BlobImplementation) value);
        if (value instanceof DateTimeValue)
        {
            DateTimeValue t = (DateTimeValue) value;
            // A DATETIME without a year, such as HOUR TO SECOND, is a time of day.
            return t.getYear() == 0 ? Time.valueOf(LocalTime.of(t.getHour(), t.getMinute(), t.getSecond())) : t.toTimestamp();
        }
        // Every other value is returned unchanged.
        return value;
    }
}

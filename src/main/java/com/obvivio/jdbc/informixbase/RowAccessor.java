/*
 * Wraps one bound parameter value in a ColumnValue so the writer can read it by type: setValue
 * stores the value, and each typed getter delegates to that ColumnValue.
 */
package com.obvivio.jdbc.informixbase;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Reads one bound value as the wire writer needs it; sqlType is the java.sql.Types code it was
 * bound with.
 */
public class RowAccessor
{
    private static String footprint = "$Revision: #1 $";

    public int sqlType;
    protected ColumnValue value;

    /**
     * Before setValue runs, value is null, so getValueType reports 0 and isNull and getObject
     * treat the parameter as NULL; a ColumnValue whose own value is null also counts as NULL.
     */
    public int getValueType() { return value == null ? 0 : value.type; }
    public boolean isNull() { return value == null || value.value == null; }
    public Object getObject() { return value == null ? null : value.getObject(); }

    /**
     * Builds a new ColumnValue on every call, so an earlier value is replaced rather than changed
     * in place.
     */
    public void setValue(int valueType, Object v)
    {
        value = new ColumnValue(valueType);
        value.value = v;
    }

    /**
     * The ErrorHandler, maxLength and connection arguments are not consulted; these getters call
     * value directly, so they throw NullPointerException if setValue was never called.
     */
    public short getShort(ErrorHandler errors) throws SQLException { return value.getShort(); }
    public int getInt(ErrorHandler errors) throws SQLException { return value.getInt(); }
    public long getLong(ErrorHandler errors) throws SQLException { return value.getLong(); }
    public float getFloat(ErrorHandler errors) throws SQLException { return value.getFloat(); }
    public double getDouble(ErrorHandler errors) throws SQLException { return value.getDouble(); }
    public BigDecimal getBigDecimal(ErrorHandler errors) throws SQLException { return value.getBigDecimal(); }
    public boolean getBoolean(ErrorHandler errors) throws SQLException { return value.getBoolean(); }
    public Date getDate(ErrorHandler errors) throws SQLException { return value.getDate(); }
    public Time getTime(ErrorHandler errors) throws SQLException { return value.getTime(); }
    public DateTimeValue getTimestamp(ErrorHandler errors) throws SQLException { return value.getTimestamp(); }
    public String getString(int maxLength, ErrorHandler errors) throws SQLException { return value.getString(); }
    public byte[] getBytes(int maxLength, ErrorHandler errors) throws SQLException { return value.getBytes(); }
    public CharLob getCharacterStream(int maxLength, BaseConnection connection, ErrorHandler errors) throws SQLException { return value.getCharacterStream(); }
    public InputStream getAsciiStream(int maxLength, BaseConnection connection, ErrorHandler errors) throws SQLException { return value.getAsciiStream(); }
    public InputStream getBinaryStream(int maxLength, BaseConnection connection, ErrorHandler errors) throws SQLException { return value.getBinaryStream(); }
}

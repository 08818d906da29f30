/*
 * Gives a forward-only, read-only JDBC ResultSet and leaves moving between rows, fetching values
 * and closing to subclasses through next(int), getValue and close. Every index getter goes through
 * value(), which checks that the cursor is open and the column index is in range. It then asks
 * getValue for the column with a type code chosen by the getter and records whether the result was
 * SQL NULL for wasNull(). Label getters resolve the name with findColumn and then call the
 * matching index getter. Scrolling, updating, the Calendar and scale getters and the wrapper
 * methods all throw SQLFeatureNotSupportedException.
 */
package com.obvivio.jdbc.informixbase;

import java.sql.Array;
import java.util.Calendar;
import java.util.Map;
import java.sql.Ref;
import java.sql.RowId;
import java.sql.SQLXML;
import java.net.URL;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A forward-only, read-only ResultSet over a source of rows: next(offset) moves to the next row and
 * getValue gives a column's value for the value type a getter asks for (0 for the column's own).
 */
public abstract class ResultCursor implements ResultSet
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Column list that the cursor shares with its metadata: find maps a label to a 1-based index
     * and returns 0 when the label is absent, and getCount(0) gives the upper bound that value()
     * checks indexes against.
     */
    public ColumnList columns = new ColumnList();
    /**
     * Returned as is by getStatement; this class never assigns it, so it stays null unless a
     * subclass or caller sets it.
     */
    public BaseStatement statement;
    /**
     * Subclasses set this when they close; checkOpen reads it before every move and every value
     * read, and isClosed reports it.
     */
    protected boolean closed;
    /**
     * Result of the most recent value() call; it survives next() until another getter runs, and
     * stays unchanged when value() throws before it reaches the fetch.
     */
    private boolean wasNull;

    /**
     * Moves the cursor by offset rows, and next() always passes 1; the boolean it returns is
     * handed straight back to next() callers, so it must follow the ResultSet.next rule of false
     * once rows run out.
     */
    public abstract boolean next(int offset) throws SQLException;
    /**
     * Called only by value(), so column has already been range-checked; returning null and
     * returning a ColumnValue whose value field is null both count as SQL NULL.
     */
    public abstract ColumnValue getValue(int column, int valueType) throws SQLException;
    /**
     * Implementations must set closed, because this class only reads it, and without it checkOpen
     * keeps letting calls through.
     */
    public abstract void close() throws SQLException;

    /**
     * Guard used by next() and value(): a closed cursor raises SQLState HY010 with driver message
     * 6010. findColumn does not call it, so a label lookup on a closed cursor still resolves and
     * the failure comes from the value() call that follows.
     */
    private void checkOpen() throws SQLException
    {
        if (closed)
            throw new SQLException(new BaseMessages().getMessage(6010, null, true), "HY010", 6010);
    }

    /**
     * Checks openness first, so a closed cursor fails with HY010 instead of reaching the subclass.
     */
    public boolean next() throws SQLException
    {
        checkOpen();
        return next(1);
    }

    /**
     * Shared path for all index getters: open check, range check, fetch, then NULL bookkeeping.
     * With 3 columns, for example, column 0 or 4 raises SQLState 07009 with message 6011 naming
     * the index before the subclass is asked for anything.
     */
    private ColumnValue value(int column, int valueType) throws SQLException
    {
        checkOpen();
        if (column < 1 || column > columns.getCount(0))
            throw new SQLException(new BaseMessages().getMessage(6011, new String[] { String.valueOf(column) }, true), "07009", 6011);
        ColumnValue v = getValue(column, valueType);
        wasNull = v == null || v.value == null;
        // On NULL it returns an empty ColumnValue of the requested type instead of a null
        // reference, so the getter chained onto it never dereferences null, and that ColumnValue
        // getter decides what NULL converts to.
        return wasNull ? new ColumnValue(valueType) : v;
    }

    public boolean wasNull() { return wasNull; }
    public boolean isClosed() { return closed; }
    public Statement getStatement() { return statement; }
    /**
     * Builds a new BaseResultSetMetaData over the live columns list on every call, without an open
     * check.
     */
    public ResultSetMetaData getMetaData() { return new BaseResultSetMetaData(columns); }
    /**
     * Warnings are never collected: getWarnings always answers null and clearWarnings has nothing
     * to clear.
     */
    public SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    /**
     * These three answers match what the methods below refuse: no scrolling, no updates, and
     * forward fetching only.
     */
    public int getType() { return TYPE_FORWARD_ONLY; }
    public int getConcurrency() { return CONCUR_READ_ONLY; }
    public int getFetchDirection() { return FETCH_FORWARD; }

    /**
     * Relies on find returning 0 for an unknown label, a value the 1-based numbering leaves free;
     * that case raises SQLState 42S22 with message 6012 quoting the label. How labels are matched
     * (case, aliases) is left to ColumnList.find.
     */
    public int findColumn(String label) throws SQLException
    {
        int column = columns.find(label);
        if (column == 0)
            throw new SQLException(new BaseMessages().getMessage(6012, new String[] { label }, true), "42S22", 6012);
        return column;
    }

    /**
     * Each getter passes its own type code to value(): 10 for String, 9 boolean, 3 short, 4 int, 5
     * long, 6 float, 7 double, 8 BigDecimal, 14 bytes, 11 Date, 12 Time, 13 Timestamp, 15 ASCII
     * stream, 18 character stream, 19 Blob, and 0 for the column's own type in getObject.
     */
    public String getString(int column) throws SQLException { return value(column, 10).getString(); }
    /**
     * The N variants reuse the plain getters, so national character columns come back through the
     * same code 10 and code 18 conversions.
     */
    public String getNString(int column) throws SQLException { return getString(column); }
    public boolean getBoolean(int column) throws SQLException { return value(column, 9).getBoolean(); }
    /**
     * Reads the value as a short with code 3 and narrows it with a cast that keeps the low 8 bits:
     * a stored 300 becomes 44 and 200 becomes -56, with no range error.
     */
    public byte getByte(int column) throws SQLException { return (byte) value(column, 3).getShort(); }
    public short getShort(int column) throws SQLException { return value(column, 3).getShort(); }
    public int getInt(int column) throws SQLException { return value(column, 4).getInt(); }
    public long getLong(int column) throws SQLException { return value(column, 5).getLong(); }
    public float getFloat(int column) throws SQLException { return value(column, 6).getFloat(); }
    public double getDouble(int column) throws SQLException { return value(column, 7).getDouble(); }
    public BigDecimal getBigDecimal(int column) throws SQLException { return value(column, 8).getBigDecimal(); }
    /**
     * Byte arrays and binary streams both ask for code 14, so they get the same value type and
     * differ only in which ColumnValue accessor presents it.
     */
    public byte[] getBytes(int column) throws SQLException { return value(column, 14).getBytes(); }
    public Date getDate(int column) throws SQLException { return value(column, 11).getDate(); }
    public Time getTime(int column) throws SQLException { return value(column, 12).getTime(); }
    public InputStream getAsciiStream(int column) throws SQLException { return value(column, 15).getAsciiStream(); }
    public InputStream getBinaryStream(int column) throws SQLException { return value(column, 14).getBinaryStream(); }
    public Reader getCharacterStream(int column) throws SQLException { return value(column, 18).getCharacterStream(); }
    public Reader getNCharacterStream(int column) throws SQLException { return getCharacterStream(column); }
    /**
     * Code 0 asks for the column's own type, so the class of the returned object depends on the
     * column; a NULL column yields whatever getObject gives on an empty ColumnValue(0).
     */
    public Object getObject(int column) throws SQLException { return value(column, 0).getObject(); }
    /**
     * The LOB getters call getObject on a value fetched with a type code and then cast it, so the
     * ColumnValue must hold a Clob for code 18, an NClob for code 15 and a Blob for code 19;
     * anything else makes the cast throw ClassCastException.
     */
    public Clob getClob(int column) throws SQLException { return (Clob) value(column, 18).getObject(); }
    public NClob getNClob(int column) throws SQLException { return (NClob) value(column, 15).getObject(); }
    public Blob getBlob(int column) throws SQLException { return (Blob) value(column, 19).getObject(); }

    /**
     * Code 13 yields a DateTimeValue rather than a Timestamp; a null DateTimeValue maps to a null
     * Timestamp, and otherwise toTimestamp does the conversion.
     */
    public Timestamp getTimestamp(int column) throws SQLException
    {
        DateTimeValue t = value(column, 13).getTimestamp();
        return t == null ? null : t.toTimestamp();
    }

    /**
     * Each label getter resolves the label again on every call and then goes through the index
     * getter, so wasNull and the open and range checks behave exactly as they do by index.
     * getNString and getNCharacterStream by label go straight to getString and getCharacterStream.
     */
    public String getString(String label) throws SQLException { return getString(findColumn(label)); }
    public String getNString(String label) throws SQLException { return getString(findColumn(label)); }
    public boolean getBoolean(String label) throws SQLException { return getBoolean(findColumn(label)); }
    public byte getByte(String label) throws SQLException { return getByte(findColumn(label)); }
    public short getShort(String label) throws SQLException { return getShort(findColumn(label)); }
    public int getInt(String label) throws SQLException { return getInt(findColumn(label)); }
    public long getLong(String label) throws SQLException { return getLong(findColumn(label)); }
    public float getFloat(String label) throws SQLException { return getFloat(findColumn(label)); }
    public double getDouble(String label) throws SQLException { return getDouble(findColumn(label)); }
    public BigDecimal getBigDecimal(String label) throws SQLException { return getBigDecimal(findColumn(label)); }
    public byte[] getBytes(String label) throws SQLException { return getBytes(findColumn(label)); }
    public Date getDate(String label) throws SQLException { return getDate(findColumn(label)); }
    public Time getTime(String label) throws SQLException { return getTime(findColumn(label)); }
    public Timestamp getTimestamp(String label) throws SQLException { return getTimestamp(findColumn(label)); }
    public InputStream getAsciiStream(String label) throws SQLException { return getAsciiStream(findColumn(label)); }
    public InputStream getBinaryStream(String label) throws SQLException { return getBinaryStream(findColumn(label)); }
    public Reader getCharacterStream(String label) throws SQLException { return getCharacterStream(findColumn(label)); }
    public Reader getNCharacterStream(String label) throws SQLException { return getCharacterStream(findColumn(label)); }
    public Object getObject(String label) throws SQLException { return getObject(findColumn(label)); }
    public Clob getClob(String label) throws SQLException { return getClob(findColumn(label)); }
    public NClob getNClob(String label) throws SQLException { return getNClob(findColumn(label)); }
    public Blob getBlob(String label) throws SQLException { return getBlob(findColumn(label)); }

    /**
     * Returns the exception instead of throwing it, so each stub below can be written as throw
     * unsupported(), which the compiler accepts even where a return value is declared. Each call
     * builds a new exception with no reason or SQLState of its own.
     */
    private static SQLFeatureNotSupportedException unsupported()
    {
        return new SQLFeatureNotSupportedException();
    }

    /**
     * Positioning and cursor-position queries are refused, in line with TYPE_FORWARD_ONLY; only
     * next() moves the cursor.
     */
    public boolean absolute(int row) throws SQLException { throw unsupported(); }
    public void afterLast() throws SQLException { throw unsupported(); }
    public void beforeFirst() throws SQLException { throw unsupported(); }
    public void cancelRowUpdates() throws SQLException { throw unsupported(); }
    public void deleteRow() throws SQLException { throw unsupported(); }
    public boolean first() throws SQLException { throw unsupported(); }
    public Array getArray(String label) throws SQLException { throw unsupported(); }
    public Array getArray(int column) throws SQLException { throw unsupported(); }
    /**
     * The scale and Calendar overloads throw instead of falling back to the plain getters.
     */
    public BigDecimal getBigDecimal(String label, int scale) throws SQLException { throw unsupported(); }
    public BigDecimal getBigDecimal(int column, int scale) throws SQLException { throw unsupported(); }
    public String getCursorName() throws SQLException { throw unsupported(); }
    public Date getDate(String label, Calendar calendar) throws SQLException { throw unsupported(); }
    public Date getDate(int column, Calendar calendar) throws SQLException { throw unsupported(); }
    /**
     * getFetchSize and getHoldability throw even though getFetchDirection answers FETCH_FORWARD;
     * setFetchDirection and setFetchSize below also throw, even for the values this cursor already
     * uses.
     */
    public int getFetchSize() throws SQLException { throw unsupported(); }
    public int getHoldability() throws SQLException { throw unsupported(); }
    /**
     * Both the typed and the map-based getObject overloads are refused.
     */
    public <T> T getObject(String label, Class<T> type) throws SQLException { throw unsupported(); }
    public Object getObject(String label, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public <T> T getObject(int column, Class<T> type) throws SQLException { throw unsupported(); }
    public Object getObject(int column, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public Ref getRef(String label) throws SQLException { throw unsupported(); }
    public Ref getRef(int column) throws SQLException { throw unsupported(); }
    public RowId getRowId(String label) throws SQLException { throw unsupported(); }
    public RowId getRowId(int column) throws SQLException { throw unsupported(); }
    public int getRow() throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(String label) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(int column) throws SQLException { throw unsupported(); }
    public Time getTime(String label, Calendar calendar) throws SQLException { throw unsupported(); }
    public Time getTime(int column, Calendar calendar) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(String label, Calendar calendar) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(int column, Calendar calendar) throws SQLException { throw unsupported(); }
    public URL getURL(String label) throws SQLException { throw unsupported(); }
    public URL getURL(int column) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream(String label) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream(int column) throws SQLException { throw unsupported(); }
    public void insertRow() throws SQLException { throw unsupported(); }
    public boolean isAfterLast() throws SQLException { throw unsupported(); }
    public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
    public boolean isFirst() throws SQLException { throw unsupported(); }
    public boolean isLast() throws SQLException { throw unsupported(); }
    /**
     * isWrapperFor and unwrap throw rather than answering false, so a caller probing for another
     * interface gets an exception.
     */
    public boolean isWrapperFor(Class<?> type) throws SQLException { throw unsupported(); }
    public boolean last() throws SQLException { throw unsupported(); }
    public void moveToCurrentRow() throws SQLException { throw unsupported(); }
    public void moveToInsertRow() throws SQLException { throw unsupported(); }
    public boolean previous() throws SQLException { throw unsupported(); }
    public void refreshRow() throws SQLException { throw unsupported(); }
    public boolean relative(int rows) throws SQLException { throw unsupported(); }
    public boolean rowDeleted() throws SQLException { throw unsupported(); }
    public boolean rowInserted() throws SQLException { throw unsupported(); }
    public boolean rowUpdated() throws SQLException { throw unsupported(); }
    public void setFetchDirection(int direction) throws SQLException { throw unsupported(); }
    public void setFetchSize(int rows) throws SQLException { throw unsupported(); }
    public <T> T unwrap(Class<T> type) throws SQLException { throw unsupported(); }
    /**
     * Every update method throws, in line with CONCUR_READ_ONLY, as do insertRow, deleteRow,
     * updateRow and cancelRowUpdates.
     */
    public void updateArray(String label, Array array) throws SQLException { throw unsupported(); }
    public void updateArray(int column, Array array) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String label, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String label, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String label, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int column, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int column, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int column, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(String label, BigDecimal bigDecimal) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(int column, BigDecimal bigDecimal) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String label, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String label, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String label, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int column, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int column, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int column, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void updateBlob(String label, Blob blob) throws SQLException { throw unsupported(); }
    public void updateBlob(String label, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(String label, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void updateBlob(int column, Blob blob) throws SQLException { throw unsupported(); }
    public void updateBlob(int column, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(int column, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void updateBoolean(String label, boolean x) throws SQLException { throw unsupported(); }
    public void updateBoolean(int column, boolean x) throws SQLException { throw unsupported(); }
    public void updateByte(String label, byte x) throws SQLException { throw unsupported(); }
    public void updateByte(int column, byte x) throws SQLException { throw unsupported(); }
    public void updateBytes(String label, byte[] x) throws SQLException { throw unsupported(); }
    public void updateBytes(int column, byte[] x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String label, Reader reader, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String label, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String label, Reader reader) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int column, Reader reader, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int column, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int column, Reader reader) throws SQLException { throw unsupported(); }
    public void updateClob(String label, Clob clob) throws SQLException { throw unsupported(); }
    public void updateClob(String label, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void updateClob(String label, Reader reader) throws SQLException { throw unsupported(); }
    public void updateClob(int column, Clob clob) throws SQLException { throw unsupported(); }
    public void updateClob(int column, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void updateClob(int column, Reader reader) throws SQLException { throw unsupported(); }
    public void updateDate(String label, Date date) throws SQLException { throw unsupported(); }
    public void updateDate(int column, Date date) throws SQLException { throw unsupported(); }
    public void updateDouble(String label, double x) throws SQLException { throw unsupported(); }
    public void updateDouble(int column, double x) throws SQLException { throw unsupported(); }
    public void updateFloat(String label, float x) throws SQLException { throw unsupported(); }
    public void updateFloat(int column, float x) throws SQLException { throw unsupported(); }
    public void updateInt(String label, int x) throws SQLException { throw unsupported(); }
    public void updateInt(int column, int x) throws SQLException { throw unsupported(); }
    public void updateLong(String label, long x) throws SQLException { throw unsupported(); }
    public void updateLong(int column, long x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String label, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String label, Reader reader) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int column, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int column, Reader reader) throws SQLException { throw unsupported(); }
    public void updateNClob(String label, NClob nClob) throws SQLException { throw unsupported(); }
    public void updateNClob(String label, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(String label, Reader reader) throws SQLException { throw unsupported(); }
    public void updateNClob(int column, NClob nClob) throws SQLException { throw unsupported(); }
    public void updateNClob(int column, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(int column, Reader reader) throws SQLException { throw unsupported(); }
    public void updateNString(String label, String value) throws SQLException { throw unsupported(); }
    public void updateNString(int column, String value) throws SQLException { throw unsupported(); }
    public void updateNull(String label) throws SQLException { throw unsupported(); }
    public void updateNull(int column) throws SQLException { throw unsupported(); }
    public void updateObject(String label, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
    public void updateObject(String label, Object x) throws SQLException { throw unsupported(); }
    public void updateObject(int column, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
    public void updateObject(int column, Object x) throws SQLException { throw unsupported(); }
    public void updateRef(String label, Ref ref) throws SQLException { throw unsupported(); }
    public void updateRef(int column, Ref ref) throws SQLException { throw unsupported(); }
    public void updateRowId(String label, RowId rowId) throws SQLException { throw unsupported(); }
    public void updateRowId(int column, RowId rowId) throws SQLException { throw unsupported(); }
    public void updateRow() throws SQLException { throw unsupported(); }
    public void updateSQLXML(String label, SQLXML xmlObject) throws SQLException { throw unsupported(); }
    public void updateSQLXML(int column, SQLXML xmlObject) throws SQLException { throw unsupported(); }
    public void updateShort(String label, short x) throws SQLException { throw unsupported(); }
    public void updateShort(int column, short x) throws SQLException { throw unsupported(); }
    public void updateString(String label, String x) throws SQLException { throw unsupported(); }
    public void updateString(int column, String x) throws SQLException { throw unsupported(); }
    public void updateTime(String label, Time time) throws SQLException { throw unsupported(); }
    public void updateTime(int column, Time time) throws SQLException { throw unsupported(); }
    public void updateTimestamp(String label, Timestamp timestamp) throws SQLException { throw unsupported(); }
    public void updateTimestamp(int column, Timestamp timestamp) throws SQLException { throw unsupported(); }
}

/*
 * One class serves as a plain, prepared and callable statement, and all of them work through the
 * ResultFactory made in the constructor. use compiles SQL text into factory.info and installs a
 * fresh parameter descriptor as the first entry of the factory's descriptor list. run checks that
 * the statement is open, closes earlier results, then either installs new SQL or checks that every
 * parameter slot has been filled, executes, and hands over to getMoreResults. getMoreResults turns
 * the factory's next state into either an update count or a cursor. The typed setters fill
 * BaseColumn objects in the parameter slots, and the index-based getters read those same objects
 * back as output values. Warnings reach the statement through addError, because the statement
 * registers itself as the factory's errorReporter.
 */
package com.obvivio.jdbc.informixbase;

import java.sql.Array;
import java.util.Calendar;
import java.util.Map;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLXML;
import java.net.URL;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Statement, PreparedStatement and CallableStatement over one ResultFactory. A statement made with
 * SQL is prepared once and executed with its parameters as often as asked; output parameters are
 * read back into the parameter columns.
 */
public class BaseStatement implements CallableStatement
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Owning connection: its impl supplies the factory, the statement compiler and the error
     * handler, and checkOpen also fails once the connection is closed.
     */
    BaseConnection connection;
    /**
     * One factory per statement, reused for every execution and released in close.
     */
    ResultFactory factory;
    /**
     * Handed to the factory in each use call; setFetchSize and getFetchSize read and write its
     * fetchSize.
     */
    private StatementOptions options = new StatementOptions();
    /**
     * One slot per parameter marker, where a null slot means the parameter is unset; the field
     * stays null until SQL text has been given.
     */
    private ColumnDescriptor parameters;
    /**
     * Chosen at construction; only execute() and executeUpdate() without SQL text read it.
     */
    private boolean returnKeys;
    /**
     * The open cursor of the current result, or null once that result is an update count or has
     * been closed.
     */
    private ResultCursor resultSet;
    /**
     * -1 means the current result is not an update count; only getMoreResults sets another value.
     */
    private int updateCount = -1;
    /**
     * Copied into the factory at the start of each run, so a change applies from the next
     * execution.
     */
    private int maxRows;
    private boolean closed;
    /**
     * Set by every out call, so it describes only the most recent get.
     */
    private boolean wasNull;
    /**
     * Head of the warning chain that addError extends.
     */
    private SQLWarning warnings;

    /**
     * With SQL text, the statement is prepared at once, so the parameter count is known before any
     * setter runs; without it, execute(sql) supplies the text later.
     */
    BaseStatement(BaseConnection connection, String sql, int type, int concurrency, boolean returnKeys)
            throws SQLException
    {
        this.connection = connection;
        this.returnKeys = returnKeys;
        factory = connection.impl.createResultFactory(type, concurrency);
        // Registered before prepare, so warnings raised while preparing are already queued on this
        // statement.
        factory.errorReporter = this;
        if (sql != null)
        {
            use(sql);
            factory.prepare();
        }
    }

    /**
     * Replaces the descriptor list on every call, so new SQL text drops all parameters set for the
     * previous text.
     */
    private void use(String sql) throws SQLException
    {
        factory.info = connection.impl.statementFactory.create(sql);
        // getParamCount of the compiled statement fixes the number of slots, and all of them start
        // as null.
        parameters = new ColumnDescriptor(factory.info.getParamCount());
        factory.columnDescriptors = new DescriptorList();
        factory.columnDescriptors.add(parameters);
        factory.setOptions(options);
    }

    /**
     * Wraps a single argument as a one-element message argument list and uses SQLState HY000; for
     * example, error(6007, 3) passes {"3"}.
     */
    private SQLException error(int code, Object arg)
    {
        return connection.impl.errorHandler.createException(code, arg == null ? null : new String[] { arg.toString() }, "HY000");
    }

    private void checkOpen() throws SQLException
    {
        if (closed || connection.isClosed())
            throw error(6003, null);
    }

    /** Queues a warning for getWarnings. */
    public void addError(int code, String[] args, String state, int vendorCode)
    {
        SQLWarning w = new SQLWarning(new BaseMessages().getMessage(code, args, false), state, vendorCode);
        if (warnings == null)
            warnings = w;
        else
            warnings.setNextWarning(w);
    }

    private boolean run(String sql, boolean keys) throws SQLException
    {
        checkOpen();
        // The previous cursor must be closed before the factory executes again, and closeResults
        // also resets updateCount so no stale count survives.
        closeResults();
        if (sql != null)
            use(sql);
        else
            for (int i = 0; i < parameters.getCount(); i++)
                if (parameters.columns[i] == null)
                    throw error(6006, i + 1);
        // The generated-keys request and the row limit are copied in just before execute, and
        // getGeneratedKeys later reads fetchSerial back.
        factory.fetchSerial = keys;
        factory.maxRows = maxRows;
        factory.execute();
        // The return value is true only when the first result is a cursor.
        return getMoreResults();
    }

    private void closeResults() throws SQLException
    {
        if (resultSet != null)
            resultSet.close();
        resultSet = null;
        updateCount = -1;
    }

    public boolean getMoreResults() throws SQLException
    {
        // Closing first means that moving to the next result always discards the current one,
        // including an open cursor.
        closeResults();
        int state = factory.takeState();
        // State 3 yields an update count and a false return, state 2 yields a cursor, and any
        // other state returns false with updateCount left at -1.
        if (state == 3)
            updateCount = factory.getUpdateCount();
        if (state != 2)
            return false;
        resultSet = factory.createResultSet();
        resultSet.statement = this;
        // The cursor's columns come from the factory's output row, and the cursor is then fed rows
        // by the factory through the ResultSetImplementation cast.
        resultSet.columns = factory.getOutputRow(null);
        ((ResultSetImplementation) resultSet).setRowSource(factory);
        return true;
    }

    public boolean execute(String sql) throws SQLException { return run(sql, false); }
    /**
     * Only RETURN_GENERATED_KEYS turns fetchSerial on; any other int value turns it off.
     */
    public boolean execute(String sql, int keys) throws SQLException { return run(sql, keys == RETURN_GENERATED_KEYS); }
    public boolean execute() throws SQLException { return run(null, returnKeys); }

    public ResultSet executeQuery(String sql) throws SQLException
    {
        // Fails after executing if the statement produced an update count or nothing instead of
        // rows.
        if (!run(sql, false))
            throw error(6004, null);
        return resultSet;
    }

    public ResultSet executeQuery() throws SQLException
    {
        // Unlike execute() and executeUpdate(), this form never asks for generated keys, whatever
        // was chosen at construction.
        if (!run(null, false))
            throw error(6004, null);
        return resultSet;
    }

    /**
     * NO_GENERATED_KEYS makes the delegated call pass false for keys.
     */
    public int executeUpdate(String sql) throws SQLException { return executeUpdate(sql, NO_GENERATED_KEYS); }
    public int executeUpdate() throws SQLException { return updated(run(null, returnKeys)); }
    public int executeUpdate(String sql, int keys) throws SQLException { return updated(run(sql, keys == RETURN_GENERATED_KEYS)); }

    /**
     * Fails if the statement produced rows; otherwise the -1 that means no count becomes 0, so a
     * statement without a count reports 0.
     */
    private int updated(boolean hasResultSet) throws SQLException
    {
        if (hasResultSet)
            throw error(6005, null);
        return Math.max(updateCount, 0);
    }

    public ResultSet getResultSet() { return resultSet; }
    public int getUpdateCount() { return updateCount; }
    public Connection getConnection() { return connection; }
    public boolean isClosed() { return closed; }
    /**
     * run does not clear this chain, so warnings gather across executions until clearWarnings is
     * called.
     */
    public SQLWarning getWarnings() { return warnings; }
    public void clearWarnings() { warnings = null; }
    public int getMaxRows() { return maxRows; }
    public void setMaxRows(int max) { maxRows = max; }
    public int getFetchSize() { return options.fetchSize; }
    public void setFetchSize(int rows) { options.fetchSize = rows; }
    /**
     * These three return fixed values and do not consult the factory.
     */
    public int getResultSetType() { return ResultSet.TYPE_FORWARD_ONLY; }
    public int getResultSetConcurrency() { return ResultSet.CONCUR_READ_ONLY; }
    public int getFetchDirection() { return ResultSet.FETCH_FORWARD; }

    /**
     * A second close does nothing; the first close releases the cursor and then the factory's
     * statement, but not the connection.
     */
    public void close() throws SQLException
    {
        if (closed)
            return;
        closeResults();
        factory.clearStatement();
        closed = true;
    }

    public ResultSet getGeneratedKeys() throws SQLException
    {
        checkOpen();
        // fetchSerial still holds what the last run set, so keys exist only when that execution
        // asked for them.
        ColumnList keys = factory.fetchSerial ? factory.getSerialColumns() : null;
        // A cursor is made in both branches, and with keys it takes the serial columns as its row.
        ResultCursor cursor = factory.createSerialCursor();
        cursor.statement = this;
        // With no serial value there are no keys: the one-row cursor is used up before it is returned.
        if (keys == null)
            cursor.next(1);
        else
            cursor.columns = keys;
        return cursor;
    }

    /**
     * Bounds are 1 through the slot count, checked after checkOpen: with two markers, both 0 and 3
     * fail with the index as the argument, and so does every index while no SQL has been given.
     */
    private BaseColumn parameter(int index) throws SQLException
    {
        checkOpen();
        if (parameters == null || index < 1 || index > parameters.getCount())
            throw error(6007, index);
        // Slots are created on first touch, so setters, registerOutParameter and getters all share
        // one BaseColumn per parameter.
        if (parameters.columns[index - 1] == null)
            parameters.columns[index - 1] = new BaseColumn();
        return parameters.columns[index - 1];
    }

    private void set(int index, int sqlType, int valueType, Object value) throws SQLException
    {
        BaseColumn column = parameter(index);
        column.sqlType = sqlType;
        // Bit 1 marks an input value; registerOutParameter reads it to decide whether it may set
        // the type.
        column.mode |= 1;
        // The numeric value-type code picks how setValue stores the value and is separate from the
        // java.sql.Types code kept in sqlType.
        column.setValue(valueType, value);
    }

    public void setNull(int index, int sqlType) throws SQLException { set(index, sqlType, 0, null); }
    public void setBoolean(int index, boolean x) throws SQLException { set(index, Types.BIT, 9, x); }
    public void setShort(int index, short x) throws SQLException { set(index, Types.SMALLINT, 3, x); }
    public void setInt(int index, int x) throws SQLException { set(index, Types.INTEGER, 4, x); }
    public void setLong(int index, long x) throws SQLException { set(index, Types.BIGINT, 5, x); }
    public void setFloat(int index, float x) throws SQLException { set(index, Types.REAL, 6, x); }
    public void setDouble(int index, double x) throws SQLException { set(index, Types.DOUBLE, 7, x); }
    public void setBigDecimal(int index, BigDecimal x) throws SQLException { set(index, Types.DECIMAL, 8, x); }
    public void setString(int index, String x) throws SQLException { set(index, Types.VARCHAR, 10, x); }
    public void setBytes(int index, byte[] x) throws SQLException { set(index, Types.VARBINARY, 14, x); }
    public void setDate(int index, Date x) throws SQLException { set(index, Types.DATE, 11, x); }
    public void setTime(int index, Time x) throws SQLException { set(index, Types.TIME, 12, x); }
    public void setTimestamp(int index, Timestamp x) throws SQLException { set(index, Types.TIMESTAMP, 13, x); }
    /**
     * The stream is wrapped together with its declared length; the binary form below uses the same
     * value-type code as setBytes.
     */
    public void setAsciiStream(int index, InputStream x, int length) throws SQLException { set(index, Types.LONGVARCHAR, 15, new SizedInputStream(x, length)); }
    /**
     * The long-length overloads narrow the length to int and delegate.
     */
    public void setAsciiStream(int index, InputStream x, long length) throws SQLException { setAsciiStream(index, x, (int) length); }
    public void setBinaryStream(int index, InputStream x, int length) throws SQLException { set(index, Types.LONGVARBINARY, 14, new SizedInputStream(x, length)); }
    public void setBinaryStream(int index, InputStream x, long length) throws SQLException { setBinaryStream(index, x, (int) length); }
    /**
     * A Reader is wrapped as a CharLob and stored with the same value-type code as setClob.
     */
    public void setCharacterStream(int index, Reader x, int length) throws SQLException { set(index, Types.LONGVARCHAR, 18, new CharLob(x, length)); }
    public void setCharacterStream(int index, Reader x, long length) throws SQLException { setCharacterStream(index, x, (int) length); }
    public void setClob(int index, Clob x) throws SQLException { set(index, Types.CLOB, 18, x); }

    /**
     * A BlobValue is passed through as a BLOB, while any other Blob is read as a binary stream of
     * its own length and becomes a LONGVARBINARY parameter.
     */
    public void setBlob(int index, Blob x) throws SQLException
    {
        if (x instanceof BlobValue)
            set(index, Types.BLOB, 19, x);
        else
            setBinaryStream(index, x.getBinaryStream(), x.length());
    }

    /**
     * Dropping the column objects also discards any out-parameter registrations, so a later
     * prepared execute fails until each slot is filled again.
     */
    public void clearParameters() throws SQLException
    {
        for (int i = 1; i <= parameters.getCount(); i++)
            parameters.columns[i - 1] = null;
    }

    /**
     * The type is taken only when no input value has set one, so after setInt(1, 5) a call
     * registerOutParameter(1, Types.VARCHAR) keeps INTEGER and leaves the mode at 3.
     */
    public void registerOutParameter(int index, int sqlType) throws SQLException
    {
        BaseColumn column = parameter(index);
        if ((column.mode & 1) == 0)
            column.sqlType = sqlType;
        column.mode |= 2;
    }

    /**
     * The scale is not used.
     */
    public void registerOutParameter(int index, int sqlType, int scale) throws SQLException { registerOutParameter(index, sqlType); }

    /**
     * Reads the value back from the parameter's column, and on an unset slot it creates that
     * column through parameter.
     */
    private ColumnValue out(int index) throws SQLException
    {
        ColumnValue v = parameter(index).getValue();
        wasNull = v == null || v.value == null;
        // When there is no value, a new ColumnValue(0) is returned, so the typed getters call a
        // method on that object instead of on null.
        return wasNull ? new ColumnValue(0) : v;
    }

    public boolean wasNull() { return wasNull; }
    public String getString(int index) throws SQLException { return out(index).getString(); }
    public boolean getBoolean(int index) throws SQLException { return out(index).getBoolean(); }
    public short getShort(int index) throws SQLException { return out(index).getShort(); }
    public int getInt(int index) throws SQLException { return out(index).getInt(); }
    public long getLong(int index) throws SQLException { return out(index).getLong(); }
    public float getFloat(int index) throws SQLException { return out(index).getFloat(); }
    public double getDouble(int index) throws SQLException { return out(index).getDouble(); }
    public BigDecimal getBigDecimal(int index) throws SQLException { return out(index).getBigDecimal(); }
    public byte[] getBytes(int index) throws SQLException { return out(index).getBytes(); }
    public Date getDate(int index) throws SQLException { return out(index).getDate(); }
    public Time getTime(int index) throws SQLException { return out(index).getTime(); }
    public Object getObject(int index) throws SQLException { return out(index).getObject(); }

    /**
     * getTimestamp on the value yields a DateTimeValue, and null is passed through before it is
     * converted to java.sql.Timestamp.
     */
    public Timestamp getTimestamp(int index) throws SQLException
    {
        DateTimeValue t = out(index).getTimestamp();
        return t == null ? null : t.toTimestamp();
    }

    /**
     * A new exception is built for each call, so every throw has its own stack trace.
     */
    private static SQLFeatureNotSupportedException unsupported()
    {
        return new SQLFeatureNotSupportedException();
    }

    /**
     * Batching, cancel, close-on-completion and column-selected key retrieval all throw.
     */
    public void addBatch(String sql) throws SQLException { throw unsupported(); }
    public void addBatch() throws SQLException { throw unsupported(); }
    public void cancel() throws SQLException { throw unsupported(); }
    public void clearBatch() throws SQLException { throw unsupported(); }
    public void closeOnCompletion() throws SQLException { throw unsupported(); }
    public int[] executeBatch() throws SQLException { throw unsupported(); }
    public int executeUpdate(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    public boolean execute(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public boolean execute(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    /**
     * Parameter access by name is not available; only index-based getters and setters work.
     */
    public Array getArray(String parameterName) throws SQLException { throw unsupported(); }
    public Array getArray(int index) throws SQLException { throw unsupported(); }
    public BigDecimal getBigDecimal(String parameterName) throws SQLException { throw unsupported(); }
    /**
     * The scale-taking getBigDecimal and the getByte, stream, LOB and Calendar getters throw, even
     * where an index-based form without those arguments works.
     */
    public BigDecimal getBigDecimal(int index, int scale) throws SQLException { throw unsupported(); }
    public Blob getBlob(String parameterName) throws SQLException { throw unsupported(); }
    public Blob getBlob(int index) throws SQLException { throw unsupported(); }
    public boolean getBoolean(String parameterName) throws SQLException { throw unsupported(); }
    public byte getByte(String parameterName) throws SQLException { throw unsupported(); }
    public byte getByte(int index) throws SQLException { throw unsupported(); }
    public byte[] getBytes(String parameterName) throws SQLException { throw unsupported(); }
    public Reader getCharacterStream(String parameterName) throws SQLException { throw unsupported(); }
    public Reader getCharacterStream(int index) throws SQLException { throw unsupported(); }
    public Clob getClob(String parameterName) throws SQLException { throw unsupported(); }
    public Clob getClob(int index) throws SQLException { throw unsupported(); }
    public Date getDate(String parameterName, Calendar calendar) throws SQLException { throw unsupported(); }
    public Date getDate(String parameterName) throws SQLException { throw unsupported(); }
    public Date getDate(int index, Calendar calendar) throws SQLException { throw unsupported(); }
    public double getDouble(String parameterName) throws SQLException { throw unsupported(); }
    public float getFloat(String parameterName) throws SQLException { throw unsupported(); }
    public int getInt(String parameterName) throws SQLException { throw unsupported(); }
    public long getLong(String parameterName) throws SQLException { throw unsupported(); }
    /**
     * Statement metadata, parameter metadata and the multi-result getMoreResults(int) throw; only
     * the no-argument getMoreResults is available.
     */
    public int getMaxFieldSize() throws SQLException { throw unsupported(); }
    public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
    public boolean getMoreResults(int current) throws SQLException { throw unsupported(); }
    public Reader getNCharacterStream(String parameterName) throws SQLException { throw unsupported(); }
    public Reader getNCharacterStream(int index) throws SQLException { throw unsupported(); }
    public NClob getNClob(String parameterName) throws SQLException { throw unsupported(); }
    public NClob getNClob(int index) throws SQLException { throw unsupported(); }
    public String getNString(String parameterName) throws SQLException { throw unsupported(); }
    public String getNString(int index) throws SQLException { throw unsupported(); }
    public <T> T getObject(String parameterName, Class<T> type) throws SQLException { throw unsupported(); }
    public Object getObject(String parameterName, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public Object getObject(String parameterName) throws SQLException { throw unsupported(); }
    public <T> T getObject(int index, Class<T> type) throws SQLException { throw unsupported(); }
    public Object getObject(int index, Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
    /**
     * getQueryTimeout and getResultSetHoldability throw instead of returning a default.
     */
    public int getQueryTimeout() throws SQLException { throw unsupported(); }
    public Ref getRef(String parameterName) throws SQLException { throw unsupported(); }
    public Ref getRef(int index) throws SQLException { throw unsupported(); }
    public int getResultSetHoldability() throws SQLException { throw unsupported(); }
    public RowId getRowId(String parameterName) throws SQLException { throw unsupported(); }
    public RowId getRowId(int index) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(String parameterName) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(int index) throws SQLException { throw unsupported(); }
    public short getShort(String parameterName) throws SQLException { throw unsupported(); }
    public String getString(String parameterName) throws SQLException { throw unsupported(); }
    public Time getTime(String parameterName, Calendar calendar) throws SQLException { throw unsupported(); }
    public Time getTime(String parameterName) throws SQLException { throw unsupported(); }
    public Time getTime(int index, Calendar calendar) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(String parameterName, Calendar calendar) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(String parameterName) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp(int index, Calendar calendar) throws SQLException { throw unsupported(); }
    public URL getURL(String parameterName) throws SQLException { throw unsupported(); }
    public URL getURL(int index) throws SQLException { throw unsupported(); }
    public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
    public boolean isPoolable() throws SQLException { throw unsupported(); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { throw unsupported(); }
    /**
     * Only the index-based registerOutParameter without a type name is supported.
     */
    public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException { throw unsupported(); }
    public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException { throw unsupported(); }
    public void registerOutParameter(String parameterName, int sqlType) throws SQLException { throw unsupported(); }
    public void registerOutParameter(int index, int sqlType, String typeName) throws SQLException { throw unsupported(); }
    /**
     * The setters below, both named and index-based, cover forms without a length, Calendar
     * variants, N-types and the other types, and all of them throw.
     */
    public void setArray(int index, Array array) throws SQLException { throw unsupported(); }
    public void setAsciiStream(String parameterName, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    public void setAsciiStream(String parameterName, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void setAsciiStream(String parameterName, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void setAsciiStream(int index, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void setBigDecimal(String parameterName, BigDecimal bigDecimal) throws SQLException { throw unsupported(); }
    public void setBinaryStream(String parameterName, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    public void setBinaryStream(String parameterName, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void setBinaryStream(String parameterName, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int index, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void setBlob(String parameterName, Blob blob) throws SQLException { throw unsupported(); }
    public void setBlob(String parameterName, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void setBlob(String parameterName, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void setBlob(int index, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void setBlob(int index, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void setBoolean(String parameterName, boolean x) throws SQLException { throw unsupported(); }
    public void setByte(String parameterName, byte x) throws SQLException { throw unsupported(); }
    public void setByte(int index, byte x) throws SQLException { throw unsupported(); }
    public void setBytes(String parameterName, byte[] x) throws SQLException { throw unsupported(); }
    public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException { throw unsupported(); }
    public void setCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setCharacterStream(String parameterName, Reader reader) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int index, Reader reader) throws SQLException { throw unsupported(); }
    public void setClob(String parameterName, Clob clob) throws SQLException { throw unsupported(); }
    public void setClob(String parameterName, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setClob(String parameterName, Reader reader) throws SQLException { throw unsupported(); }
    public void setClob(int index, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setClob(int index, Reader reader) throws SQLException { throw unsupported(); }
    /**
     * setCursorName, setEscapeProcessing and setFetchDirection throw, while getFetchDirection
     * above still answers FETCH_FORWARD.
     */
    public void setCursorName(String name) throws SQLException { throw unsupported(); }
    public void setDate(String parameterName, Date date, Calendar calendar) throws SQLException { throw unsupported(); }
    public void setDate(String parameterName, Date date) throws SQLException { throw unsupported(); }
    public void setDate(int index, Date date, Calendar calendar) throws SQLException { throw unsupported(); }
    public void setDouble(String parameterName, double x) throws SQLException { throw unsupported(); }
    public void setEscapeProcessing(boolean enable) throws SQLException { throw unsupported(); }
    public void setFetchDirection(int direction) throws SQLException { throw unsupported(); }
    public void setFloat(String parameterName, float x) throws SQLException { throw unsupported(); }
    public void setInt(String parameterName, int x) throws SQLException { throw unsupported(); }
    public void setLong(String parameterName, long x) throws SQLException { throw unsupported(); }
    public void setMaxFieldSize(int max) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(String parameterName, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(String parameterName, Reader reader) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(int index, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(int index, Reader reader) throws SQLException { throw unsupported(); }
    public void setNClob(String parameterName, NClob nClob) throws SQLException { throw unsupported(); }
    public void setNClob(String parameterName, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setNClob(String parameterName, Reader reader) throws SQLException { throw unsupported(); }
    public void setNClob(int index, NClob nClob) throws SQLException { throw unsupported(); }
    public void setNClob(int index, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setNClob(int index, Reader reader) throws SQLException { throw unsupported(); }
    public void setNString(String parameterName, String value) throws SQLException { throw unsupported(); }
    public void setNString(int index, String value) throws SQLException { throw unsupported(); }
    public void setNull(String parameterName, int sqlType, String typeName) throws SQLException { throw unsupported(); }
    public void setNull(String parameterName, int sqlType) throws SQLException { throw unsupported(); }
    public void setNull(int index, int sqlType, String typeName) throws SQLException { throw unsupported(); }
    public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException { throw unsupported(); }
    public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException { throw unsupported(); }
    public void setObject(String parameterName, Object x) throws SQLException { throw unsupported(); }
    /**
     * No form of setObject is available, so callers must use the typed setters above.
     */
    public void setObject(int index, Object x, int targetSqlType, int scaleOrLength) throws SQLException { throw unsupported(); }
    public void setObject(int index, Object x, int targetSqlType) throws SQLException { throw unsupported(); }
    public void setObject(int index, Object x) throws SQLException { throw unsupported(); }
    public void setPoolable(boolean poolable) throws SQLException { throw unsupported(); }
    /**
     * setQueryTimeout and setPoolable throw rather than ignoring the setting.
     */
    public void setQueryTimeout(int seconds) throws SQLException { throw unsupported(); }
    public void setRef(int index, Ref ref) throws SQLException { throw unsupported(); }
    public void setRowId(String parameterName, RowId rowId) throws SQLException { throw unsupported(); }
    public void setRowId(int index, RowId rowId) throws SQLException { throw unsupported(); }
    public void setSQLXML(String parameterName, SQLXML xmlObject) throws SQLException { throw unsupported(); }
    public void setSQLXML(int index, SQLXML xmlObject) throws SQLException { throw unsupported(); }
    public void setShort(String parameterName, short x) throws SQLException { throw unsupported(); }
    public void setString(String parameterName, String x) throws SQLException { throw unsupported(); }
    public void setTime(String parameterName, Time time, Calendar calendar) throws SQLException { throw unsupported(); }
    public void setTime(String parameterName, Time time) throws SQLException { throw unsupported(); }
    public void setTime(int index, Time time, Calendar calendar) throws SQLException { throw unsupported(); }
    public void setTimestamp(String parameterName, Timestamp timestamp, Calendar calendar) throws SQLException { throw unsupported(); }
    public void setTimestamp(String parameterName, Timestamp timestamp) throws SQLException { throw unsupported(); }
    public void setTimestamp(int index, Timestamp timestamp, Calendar calendar) throws SQLException { throw unsupported(); }
    public void setURL(String parameterName, URL url) throws SQLException { throw unsupported(); }
    public void setURL(int index, URL url) throws SQLException { throw unsupported(); }
    public void setUnicodeStream(int index, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    /**
     * unwrap throws, just as isWrapperFor does, rather than checking the requested type.
     */
    public <T> T unwrap(Class<T> type) throws SQLException { throw unsupported(); }
}

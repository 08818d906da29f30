/*
 * Connects the cursor to a ResultFactory row source: setRowSource must be called before any read,
 * getValue delegates to getColumnValue, and close marks the cursor closed before detaching.
 */
package com.obvivio.jdbc.informixbase;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.SQLException;

/**
 * A result set whose rows a driver reads from its statement's session.
 */
public abstract class ResultSetImplementation extends ResultCursor
{
    private static String footprint = "$Revision: #1 $";

    protected ResultFactory rowSource;
    protected ErrorHandler baseErrorHandler;

    /**
     * Reads rs.context.errorHandler at once, so the factory's context must already be set, or this
     * throws NullPointerException.
     */
    public void setRowSource(ResultFactory rs)
    {
        rowSource = rs;
        baseErrorHandler = rs.context.errorHandler;
    }

    @Override
    public ColumnValue getValue(int column, int valueType) throws SQLException
    {
        return getColumnValue(column, valueType);
    }

    /**
     * closed is set before detach(), so even if detach throws, checkOpen still rejects later
     * reads.
     */
    @Override
    public void close() throws SQLException
    {
        closed = true;
        detach();
    }

    public abstract ColumnValue getColumnValue(int column, int valueType) throws SQLException;
    public abstract void flush() throws SQLException;
    public abstract void detach() throws SQLException;
    public abstract int getResultSetType();
    public abstract int getFetchMode();
    public abstract void writeDescriptor(RandomAccessFile spool, BlobImplementation blob) throws SQLException, IOException;
    public abstract BlobImplementation readDescriptor(RandomAccessFile spool) throws SQLException, IOException;
    public abstract void writeLob(RandomAccessFile spool, ClobImplementation lob) throws SQLException, IOException;
    public abstract ClobImplementation readLob(RandomAccessFile spool) throws SQLException, IOException;
}

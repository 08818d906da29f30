package com.obvivio.jdbc.informixbase;

import com.obvivio.jdbc.informix.sqli.ExecutionContext;

import java.sql.SQLException;

/**
 * Runs one statement's SQL on a session for a BaseStatement and hands out its results. takeState
 * reports 2 when a result set is ready, 3 for an update count and 1 when nothing is left.
 */
public abstract class ResultFactory
{
    private static String footprint = "$Revision: #1 $";

    public StatementInfo info;
    public StatementOptions options;
    public BaseStatement errorReporter;
    public DescriptorList columnDescriptors;
    public int flags;
    public boolean fetchSerial;
    public int maxRows;
    public ExecutionContext context;

    public void setOptions(StatementOptions options)
            throws SQLException
    {
        this.options = options;
    }

    public abstract void prepare() throws SQLException;
    public abstract void execute() throws SQLException;
    public abstract ColumnList getOutputRow(ColumnList outputRow) throws SQLException;
    public abstract void describeColumns(ColumnDescriptor descriptor) throws SQLException;
    public abstract ResultCursor createResultSet() throws SQLException;
    public abstract int takeState() throws SQLException;
    public abstract int getColumnCount() throws SQLException;
    public abstract ColumnList getSerialColumns() throws SQLException;
    public abstract ResultCursor createSerialCursor() throws SQLException;
    public abstract void clearStatement() throws SQLException;
    public abstract String getRowIdName();
    public abstract void setConnection(BaseConnection2 connection);
    public abstract int getUpdateCount();
}

package com.obvivio.jdbc.informix.sqli;

import com.obvivio.informixutil.InformixException;
import com.obvivio.informixutil.PacketControl;
import com.obvivio.informixutil.PacketOutput;
import com.obvivio.jdbc.informix.BoundColumn;
import com.obvivio.jdbc.informix.InformixColumn;
import com.obvivio.jdbc.informix.InformixStatementExecutor;
import com.obvivio.jdbc.informixbase.ColumnList;
import com.obvivio.jdbc.informixbase.ColumnValue;
import com.obvivio.jdbc.informixbase.RowBuffer;
import com.obvivio.jdbc.informixbase.StatementOptions;

import java.sql.SQLException;
import java.util.LinkedList;

/**
 * One statement on the wire: prepares it, binds its values, runs it or opens and fetches its
 * cursor, and reads the server's answers (see the message codes in readResponse). Every request
 * ends with message 12, and so does every answer.
 */
public class PacketWriter
{
    private static String footprint = "$Revision: #1 $";

    protected ExecutionContext context;
    private InformixStatementExecutor executor;
    private InformixStatementExecutor decoder;
    public PacketControl reader;
    protected PacketOutput output;
    private String sql;
    private int statementType;
    private int fetchSize;
    private BoundColumn[] boundColumns;
    private boolean opened;
    private boolean tuple;
    /** The described row; for INSERT and UPDATE, the described parameters. */
    public ColumnList columns = new ColumnList();
    public ColumnList parameters = columns;
    /** The server's id of the prepared statement, or of the routine looked up. */
    public int resultId = -1;
    public boolean bindsSent;
    public boolean autoClose = true;
    public int outputParameterCount;
    public boolean outputParametersRead;
    public int bytesRead;
    public int bytesTotal;
    public LinkedList<RowBuffer> rows = new LinkedList<RowBuffer>();
    public RowBuffer currentRow;
    public boolean endOfRows;
    int lobValue;
    byte[] lobData;

    public PacketWriter(ExecutionContext context, InformixStatementExecutor executor)
    {
        this.context = context;
        this.executor = executor;
        reader = context.getControl();
        output = context.getOutput();
    }

    PacketWriter(ExecutionContext context, InformixStatementExecutor executor, String sql)
    {
        this(context, executor);
        this.sql = sql;
    }

    public ExecutionContext getExecutionContext() { return context; }
    public void setFetchSize(int rows) { fetchSize = rows; }
    public int getFieldCount() { return columns.getCount(0); }

    /** The number of columns of the rows the statement returns; 0 when it returns none. */
    public int getRowCount()
    {
        return statementType == 4 || statementType == 6 ? 0 : columns.getCount(0);
    }

    public void setOptions(StatementOptions options)
    {
        if (options != null)
            fetchSize = options.fetchSize;
    }

    SQLException toSQL(InformixException e)
    {
        return context.errorHandler.toSQLException(e);
    }

    public void setParamCount(int count)
    {
        boundColumns = null;
    }

    /** Takes the values for the next execute; smart LOB values are sent to the server now. */
    public void setBoundColumns(BoundColumn[] columns) throws SQLException
    {
        boundColumns = columns;
        bindsSent = false;
        try
        {
            BoundColumn.writeLobs(columns, context);
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }

    public void writePacket(int code) throws InformixException
    {
        output.writeShort(code);
    }

    public void flush() throws SQLException
    {
        try
        {
            output.flush();
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }

    /** Message 2 prepares the text (the answer describes it), 7 runs it at once. */
    public void sendSql(String text, boolean prepare) throws InformixException
    {
        writePacket(prepare ? 2 : 7);
        output.writeString(text);
    }

    private void writeValues(boolean send) throws SQLException, InformixException
    {
        if (send && boundColumns != null)
        {
            BoundColumn.writeColumns(boundColumns, context);
            bindsSent = true;
        }
        else
            output.writeShort(0);
    }

    /** Message 103 selects a routine by id with its values; a count of 0 keeps the last ones sent. */
    public void sendRoutine(int routineId, int paramCount, boolean sendValues) throws SQLException, InformixException
    {
        writePacket(103);
        output.writeInt(routineId);
        output.writeShort(paramCount);
        writeValues(sendValues && !bindsSent);
    }

    /** Binds the values to the prepared statement (3), sends code and ends the request. */
    private void request(int code) throws SQLException, InformixException
    {
        writePacket(3);
        output.writeInt(resultId);
        writeValues(true);
        writePacket(code);
        writePacket(12);
        flush();
        readResponse();
    }

    /** Prepares the statement. */
    public void execute() throws SQLException
    {
        try
        {
            sendSql(sql, true);
            writePacket(12);
            flush();
            readResponse();
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }

    /** Opens the cursor (6) of a statement that returns rows. */
    public void openCursor() throws SQLException
    {
        if (getRowCount() == 0)
            return;
        try
        {
            rows.clear();
            endOfRows = false;
            request(6);
            opened = true;
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }

    /** Runs (5) a statement that returns no rows. */
    public void finish() throws SQLException
    {
        if (getRowCount() > 0)
            return;
        try
        {
            request(5);
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }

    public void executeImmediate() throws SQLException
    {
        executeImmediate(sql);
    }

    public void executeImmediate(String text) throws SQLException
    {
        try
        {
            sendSql(text, false);
            writePacket(12);
            flush();
            readResponse();
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }

    public void beginWork() throws SQLException { executeImmediate("begin work"); }
    public void commitWork() throws SQLException { executeImmediate("commit work"); }
    public void rollbackWork() throws SQLException { executeImmediate("rollback work"); }

    /** Frees the statement on the server (10). */
    public void close() throws SQLException
    {
        if (resultId < 0)
            return;
        try
        {
            writePacket(10);
            output.writeInt(resultId);
            resultId = -1;
            writePacket(12);
            flush();
            readResponse();
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }

    /** Ends the session (11); the server answers by closing it. */
    public void release() throws SQLException
    {
        try
        {
            writePacket(11);
            writePacket(12);
            flush();
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }

    /** Fetches (9) the next rows of the cursor, opening it first if needed. */
    public void fetchRows() throws SQLException
    {
        try
        {
            if (!opened)
                openCursor();
            writePacket(9);
            output.writeInt(resultId);
            output.writeInt(fetchSize);
            output.writeInt(context.getConnection().fetchBufferSize);
            writePacket(12);
            flush();
            for (readResponse(); tuple; readResponse())
                rows.add(readRow());
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }

    /** Reads one row: per column its type, its null indicator and its value. */
    private RowBuffer readRow() throws SQLException, InformixException
    {
        RowBuffer row = new RowBuffer(columns.getCount(0));
        for (int i = 0; i < row.values.length; i++)
        {
            ColumnValue value = new ColumnValue(((InformixColumn) columns.get(i + 1)).valueType);
            short type = reader.readShort();
            if (reader.readShort() == -1)
                reader.readShort();
            else if (type == 11 || type == 12 || type == 44)
            {
                // TEXT and BYTE come as a descriptor to fetch them by, smart LOBs as a locator.
                byte[] b = new byte[type == 44 ? 72 : 56];
                reader.readBytes(b, 0, b.length);
                value.value = b;
            }
            else
                decoder().readColumnValue(value, type);
            row.values[i] = value;
        }
        return row;
    }

    private InformixStatementExecutor decoder()
    {
        if (decoder == null)
            decoder = InformixColumn.decoder(context, this);
        return decoder;
    }

    public boolean fetchNextRow() throws SQLException, InformixException
    {
        if (rows.isEmpty() && !endOfRows)
            fetchRows();
        currentRow = rows.poll();
        return currentRow != null;
    }

    /** Puts the current row's values into the columns. */
    public void loadCurrentRow()
    {
        for (int i = 0; currentRow != null && i < currentRow.values.length; i++)
            ((InformixColumn) columns.get(i + 1)).rawValue = currentRow.values[i].value;
    }

    String readText() throws InformixException
    {
        return reader.readString(reader.readShort());
    }

    private ColumnList readColumns() throws SQLException, InformixException
    {
        ColumnList list = new ColumnList();
        for (int n = reader.readShort(); n > 0; n--)
        {
            InformixColumn c = new InformixColumn();
            c.typeCode = reader.readShort();
            c.extendedTypeId = reader.readShort();
            c.length = reader.readInt();
            c.precision = reader.readShort();
            c.scale = reader.readShort();
            c.nullable = reader.readShort();
            c.name = c.label = c.displayName = readText();
            c.describe(decoder());
            list.add(c);
        }
        return list;
    }

    /**
     * Reads the answer up to its end (12), or up to a row (14), which is left for the caller to
     * read. A server error (13) is thrown once the answer has ended.
     */
    public void readResponse() throws SQLException, InformixException
    {
        SQLException error = null;
        tuple = false;
        while (true)
        {
            short code = reader.readShort();
            switch (code)
            {
            case 12:
                if (error != null)
                    throw error;
                return;
            case 13:
                int sqlCode = reader.readShort();
                reader.readShort();
                error = new SQLException(readText(), "HY000", sqlCode);
                break;
            case 8:
                statementType = reader.readShort();
                resultId = reader.readInt();
                columns = readColumns();
                parameters = readColumns();
                if (statementType == 4 || statementType == 6)
                    columns = parameters;
                opened = false;
                if (executor != null)
                    executor.setStatementType(statementType);
                break;
            case 15:
                int count = reader.readInt();
                if (executor != null)
                    executor.setUpdateCount(count);
                break;
            case 17:
                endOfRows = true;
                break;
            case 94:
                lobValue = reader.readInt();
                lobData = new byte[reader.readInt()];
                reader.readBytes(lobData, 0, lobData.length);
                if (lobData.length % 2 == 1)
                    reader.readByte();
                break;
            case 14:
                bytesTotal = reader.readInt();
                bytesRead = 0;
                tuple = true;
                return;
            default:
                readMessage(code);
            }
        }
    }

    /** A message only a subclass knows. */
    protected void readMessage(short code) throws InformixException
    {
        throw new InformixException(1004, new String[] { String.valueOf(code) });
    }

    public void completeRequest() throws SQLException, InformixException
    {
        readResponse();
    }

    public void readEnd() throws SQLException
    {
        try
        {
            readResponse();
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
    }
}

package com.obvivio.jdbc.informix.sqli;

import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informix.InformixStatementExecutor;

import java.sql.SQLException;

/**
 * A statement that returns rows. execute prepares it; run also opens its cursor; next moves to the
 * following row and loads it into currentRow and the columns.
 */
public class SqliQuery extends PacketWriter
{
    private static String footprint = "$Revision: #1 $";

    public SqliQuery(ExecutionContext context, InformixStatementExecutor executor, String sql, int type, int concurrency)
    {
        super(context, executor, sql);
    }

    public void run() throws SQLException
    {
        execute();
        openCursor();
    }

    /** True when a row is there to move to. */
    public boolean hasResultSet() throws SQLException
    {
        if (rows.isEmpty() && !endOfRows)
            fetchRows();
        return !rows.isEmpty();
    }

    public boolean next() throws SQLException, InformixException
    {
        boolean found = fetchNextRow();
        loadCurrentRow();
        return found;
    }

}

package com.obvivio.jdbc.informix.sqli;

import com.obvivio.jdbc.informix.InformixStatementExecutor;

/**
 * An EXECUTE PROCEDURE or EXECUTE FUNCTION statement; it returns rows when the routine does.
 */
public class SqliRoutineCall extends PacketWriter
{
    private static String footprint = "$Revision: #1 $";

    public SqliRoutineCall(ExecutionContext context, InformixStatementExecutor executor, String sql, int type, int concurrency)
    {
        super(context, executor, sql);
    }
}

/*
 * Runs a statement that returns no rows, entirely through the steps it inherits.
 */
package com.obvivio.jdbc.informix.sqli;

import com.obvivio.jdbc.informix.InformixStatementExecutor;

/**
 * A statement that returns no rows.
 */
public class SqliStatement extends PacketWriter
{
    private static String footprint = "$Revision: #1 $";

    public SqliStatement(ExecutionContext context, InformixStatementExecutor executor, String sql)
    {
        super(context, executor, sql);
    }
}

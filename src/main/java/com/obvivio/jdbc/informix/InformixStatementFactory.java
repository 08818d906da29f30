/*
 * Builds the escape SQL for one connection: {d} literals use the connection's date format, falling
 * back to the base form, and {call} becomes an execute procedure statement.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.jdbc.informixbase.DateParts;
import com.obvivio.jdbc.informixbase.StatementFactory;

/**
 * Informix SQL for the escapes: {d} literals in the connection's DBDATE format, {call} as EXECUTE
 * PROCEDURE.
 */
public class InformixStatementFactory extends StatementFactory
{
    private static String footprint = "$Revision: #1 $";

    private InformixImplConnection connection;

    /**
     * info is not kept; only the connection is used, for date formatting.
     */
    public InformixStatementFactory(InformixImplConnection connection, ServerInfo info)
    {
        this.connection = connection;
    }

    @Override
    protected String dateLiteral(DateParts date)
    {
        // Only the date parts are passed; a null result falls back to the base class literal.
        String literal = connection.formatDbdate(null, date);
        return literal == null ? super.dateLiteral(date) : literal;
    }

    @Override
    protected String callText(String routine)
    {
        // e.g. "proc(?)" becomes "execute procedure proc(?)".
        return "execute procedure " + routine;
    }
}

package com.obvivio.jdbc.informixbase;

import com.obvivio.informixutil.InformixException;

import java.io.IOException;
import java.sql.SQLException;

/**
 * Turns driver failures into SQLExceptions with the connection's messages. A failure of the
 * connection itself (code 1003, or an I/O error) gets SQLState 08006 and is reported to the pooled
 * connection the session belongs to, if any.
 */
public class ErrorHandler
{
    private static String footprint = "$Revision: #1 $";

    private BaseMessages messages;
    public BasePooledConnection pooledConnection;

    public ErrorHandler(BaseMessages messages)
    {
        this.messages = messages;
    }

    public SQLException createException(int code)
    {
        return createException(code, null, "HY000");
    }

    public SQLException createException(int code, String[] args, String state)
    {
        return new SQLException(messages.getMessage(code, args, true), state, code);
    }

    public SQLException createException(InformixException ex, String state)
    {
        return fatal(new SQLException(ex.getMessage(), ex.getCode() == 1003 ? "08006" : state, ex.getCode(), ex));
    }

    public SQLException toSQLException(InformixException ex)
    {
        return createException(ex, "HY000");
    }

    public SQLException convert(IOException ex)
    {
        if (ex.getCause() instanceof InformixException)
            return toSQLException((InformixException) ex.getCause());
        return fatal(new SQLException(ex.getMessage(), "08006", 1003, ex));
    }

    private SQLException fatal(SQLException e)
    {
        if (pooledConnection != null && "08006".equals(e.getSQLState()))
            pooledConnection.connectionErrorOccurred(e);
        return e;
    }
}

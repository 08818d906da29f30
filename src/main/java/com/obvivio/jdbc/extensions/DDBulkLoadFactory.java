/*
 * Gets a bulk-load object for a connection that is not null, is open, and implements
 * BaseConnectionInternal. When a check fails, it throws an SQLException with state HY000 and
 * BaseMessages text for that check's code.
 */
package com.obvivio.jdbc.extensions;

import com.obvivio.jdbc.base.BaseConnectionInternal;
import com.obvivio.jdbc.informixbase.BaseMessages;

import java.sql.Connection;
import java.sql.SQLException;

public final class DDBulkLoadFactory
{
    public static final DDBulkLoad getInstance(Connection connection)
        throws SQLException
    {
        // Zero means every check passed. The first failing check sets a nonzero code, so isClosed
        // is never called on null.
        int sqlExceptionCode = 0;
        // null check
        if (connection == null)
            sqlExceptionCode = 6164;
        // closed check
        else if (connection.isClosed())
            sqlExceptionCode = 6166;
        else if (!(connection instanceof BaseConnectionInternal))
            sqlExceptionCode = 6165;

        if (sqlExceptionCode == 0)
            return ((BaseConnectionInternal) connection).getBulkLoad();
        BaseMessages base = new BaseMessages();
        throw new SQLException(base.getMessage(sqlExceptionCode, null, false), "HY000");
    }
}

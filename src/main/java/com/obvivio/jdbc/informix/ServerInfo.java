package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informixbase.ConnectionInfo;

import java.sql.SQLException;

/**
 * What the login told about the server, and the row limit of result sets.
 */
public class ServerInfo extends ConnectionInfo
{
    private static String footprint = "$Revision: #1 $";

    public int attributes;
    public int capabilities;

    /** The next row while fewer than maxRows were fetched; at the limit the rows end. */
    static boolean fetchNext(InformixResultSet rs) throws SQLException, InformixException
    {
        if (rs.fetchCount < rs.getState().maxRows && rs.statement.fetchNextRow())
        {
            rs.fetchCount++;
            return true;
        }
        rs.finished = true;
        rs.statement.rows.clear();
        rs.statement.endOfRows = true;
        return false;
    }
}

/*
 * Declares two accessors: one for the underlying JDBC Connection and one that produces a bulk-load
 * object from a connection implementation.
 */
package com.obvivio.jdbc.base;

import com.obvivio.jdbc.extensions.DDBulkLoad;

import java.sql.Connection;
import java.sql.SQLException;

public interface BaseConnectionInternal
{
    final static String footprint = "$Revision: #2 $";

    public Connection getConnection()
        throws SQLException;

    public DDBulkLoad getBulkLoad()
        throws SQLException;
}

/*
 * Implements DDBulkLoad and only records the connection it was created for.
 */
package com.obvivio.jdbc.informixbase;

import com.obvivio.jdbc.extensions.DDBulkLoad;

/**
 * The bulk loader of one Informix connection.
 */
public class InformixBulkLoad implements DDBulkLoad
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Set once in the constructor.
     */
    private BaseConnection connection;

    public InformixBulkLoad(BaseConnection connection)
    {
        this.connection = connection;
    }
}

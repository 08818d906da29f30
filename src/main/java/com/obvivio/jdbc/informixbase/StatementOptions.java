package com.obvivio.jdbc.informixbase;

/**
 * Settings a statement hands to its executor: the rows to fetch per request (0 = the server's
 * choice).
 */
public class StatementOptions
{
    private static String footprint = "$Revision: #1 $";

    public int fetchSize;
}

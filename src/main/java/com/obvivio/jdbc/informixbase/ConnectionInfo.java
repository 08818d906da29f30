package com.obvivio.jdbc.informixbase;

/**
 * What the connection learned about the server at connect time.
 */
public class ConnectionInfo
{
    private static String footprint = "$Revision: #1 $";

    public Integer majorVersion;
    public Integer minorVersion;
    public String version;
}

package com.obvivio.jdbc.informix.sqli;

/**
 * The length word of a value on the wire: the length in the high byte, the qualifier (first field
 * << 4 | last field) in the low byte.
 */
public class Qualifier
{
    private static String footprint = "$Revision: #1 $";

    public static int encode(int length, int qualifier)
    {
        return length << 8 | qualifier;
    }
}

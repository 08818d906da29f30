/*
 * Defines DEFAULT, a flag constant whose value is zero.
 */
package com.obvivio.jdbc.informixbase;

public class ValueFlags
{
    private static String footprint = "$Revision: #1 $";

    public static final int DEFAULT = 0;
}

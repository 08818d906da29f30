/*
 * Registers an instance when the class loads. Run as a program, it passes a new instance to
 * installDriver and prints any error message to standard error.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.jdbc.informixbase.BaseDriver;

public class InformixDriver
    extends BaseDriver
{
    private static String footprint = "$Revision: #1 $";

    static
    {
        registerDriver(new InformixDriver());
    }

    public static void main(String[] args)
    {
        try
        {
            installDriver(new InformixDriver());
        }
        catch (Exception ex)
        {
            System.err.println(ex.getMessage());
        }
    }
}

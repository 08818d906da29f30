/*
 * Builds the JCAConnection handle that a managed connection gives to an application, tied to that
 * managed connection and to its exception factory.
 */
package com.obvivio.resource.jdbcinformix;

import com.obvivio.resource.jdbcinformix.spi.JCAExceptions;
import com.obvivio.resource.jdbcinformix.spi.JCALogger;
import com.obvivio.resource.jdbcinformix.spi.JCAManagedConnection;

/**
 * Creates the connection handles that managed connections give out.
 */
public class JCAClassUtility
{
    private static String footprint = "$Revision: #1 $";

    public static JCAConnection a(JCAManagedConnection mc, JCALogger logger, JCAExceptions exceptions)
    {
	return new JCAConnection(mc, exceptions);
    }
}

package com.obvivio.resource.jdbcinformix.spi;

/**
 * The managed connection factory a container configures for Informix servers.
 */
public class InformixManagedConnectionFactory extends JCAManagedConnectionFactoryCommon
{
    private static String footprint = "$Revision: #1 $";

    public InformixManagedConnectionFactory()
    {
	super("Informix");
    }
}

package com.obvivio.resource.jdbc.spi;

import javax.resource.spi.ManagedConnectionFactory;

/**
 * The managed connection factory type of the adapter's JDBC connectors.
 */
public interface JCAManagedConnectionFactory extends ManagedConnectionFactory
{
}

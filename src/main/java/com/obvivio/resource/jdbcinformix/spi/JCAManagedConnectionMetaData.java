/*
 * Reports product name, version, connection limit and user name for a managed connection, read
 * from one JDBC Connection's DatabaseMetaData. Nothing is read until a getter finds its field
 * still unset. fetchMetaData then fills all four fields in one pass, so later getters use the
 * cached values.
 */
package com.obvivio.resource.jdbcinformix.spi;

import com.obvivio.informixutil.ddo;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.ManagedConnectionMetaData;

public class JCAManagedConnectionMetaData implements ManagedConnectionMetaData
{
    private static String footprint = "$Revision: #1 $";

    private Connection physConnectionHandle;

    private String databaseName;

    private String databaseVersion;

    /**
     * -1 means not fetched yet; the JDBC contract reports a limit or 0 for no or unknown limit, so
     * a fetched value does not collide with it.
     */
    private int maxConnections;

    private String userName;

    protected JCALogger logger;

    private JCAExceptions exceptions;

    /**
     * Stores the connection but reads nothing from it until a getter needs a value.
     */
    public JCAManagedConnectionMetaData(Connection physConnectionHandle, JCALogger logger, JCAExceptions exceptions)
    {
	ddo.a("physConnecitonHandle must not be null", physConnectionHandle != null);
	ddo.a("exceptions must not be null", exceptions != null);

	this.physConnectionHandle = physConnectionHandle;
	this.logger = logger;
	this.exceptions = exceptions;
	this.databaseName = null;
	this.databaseVersion = null;
	this.maxConnections = -1;
	this.userName = null;
    }

    public String getEISProductName() throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnectionMetaData.getEISProductName()");
	}

	// If the driver reports a null product name, this field stays null and every call fetches
	// again.
	if (this.databaseName == null)
	{
	    fetchMetaData();
	}

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnectionMetaData.getEISProductName", this.databaseName);
	}
	return this.databaseName;
    }

    public String getEISProductVersion() throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnectionMetaData.getEISProductVersion()");
	}

	if (this.databaseVersion == null)
	{
	    fetchMetaData();
	}

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnectionMetaData.getEISProductVersion", this.databaseVersion);
	}
	return this.databaseVersion;
    }

    public int getMaxConnections() throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnectionMetaData.getMaxConnections()");
	}

	if (this.maxConnections == -1)
	{
	    fetchMetaData();
	}

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnectionMetaData.getMaxConnections", String.valueOf(this.maxConnections));
	}
	return this.maxConnections;
    }

    public String getUserName() throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnectionMetaData.getUserName()");
	}

	if (this.userName == null)
	{
	    fetchMetaData();
	}

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnectionMetaData.getUserName", this.userName);
	}
	return this.userName;
    }

    /**
     * Reads all four values together. If one read throws, fields already set keep their new
     * values, the rest stay unset, and the SQLException is converted through exceptions.
     */
    final private void fetchMetaData() throws ResourceException
    {
	DatabaseMetaData dbMeta = null;

	try
	{
	    dbMeta = this.physConnectionHandle.getMetaData();

	    this.databaseName = dbMeta.getDatabaseProductName();
	    this.databaseVersion = dbMeta.getDatabaseProductVersion();
	    this.maxConnections = dbMeta.getMaxConnections();
	    this.userName = dbMeta.getUserName();
	}
	catch (SQLException e)
	{
	    throw this.exceptions.getException(e, 4308, 1);
	}
    }
}

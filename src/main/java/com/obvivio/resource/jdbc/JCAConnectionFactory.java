/*
 * Serves as the DataSource applications look up: each getConnection asks the connection manager to
 * allocate a connection from the managed connection factory, passing a RequestInfo only when a
 * user and password are given. Allocation failures come back as SQLExceptions. Log writer calls go
 * to the managed connection factory, and the JNDI reference is the one set, else one built from
 * that factory.
 */
package com.obvivio.resource.jdbc;

import com.obvivio.resource.jdbcinformix.spi.JCAManagedConnectionFactoryCommon;
import com.obvivio.resource.jdbcinformix.spi.JCAUtil;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.naming.Reference;
import javax.resource.Referenceable;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionManager;
import javax.resource.spi.ConnectionRequestInfo;
import javax.sql.DataSource;

/**
 * The DataSource applications look up; the connection manager allocates its connections.
 */
public class JCAConnectionFactory implements DataSource, Referenceable, Serializable
{
    private static String footprint = "$Revision: #1 $";

    private JCAManagedConnectionFactoryCommon mcf;

    private ConnectionManager cm;

    private Reference reference;

    public JCAConnectionFactory(JCAManagedConnectionFactoryCommon mcf, ConnectionManager cm)
    {
	this.mcf = mcf;
	this.cm = cm;
    }

    public Connection getConnection() throws SQLException
    {
	// With no request info, the managed connection factory takes the credentials from the
	// container's subject, else from its own user and password.
	return allocate(null);
    }

    public Connection getConnection(String user, String password) throws SQLException
    {
	return allocate(new RequestInfo(user, password));
    }

    private Connection allocate(RequestInfo info) throws SQLException
    {
	try
	{
	    return (Connection) this.cm.allocateConnection(this.mcf, info);
	}
	catch (ResourceException e)
	{
	    // An SQLException cause is rethrown as it is, so the driver's error code and SQLState
	    // reach the caller; any other failure is wrapped with the resource exception's message.
	    throw e.getCause() instanceof SQLException ? (SQLException) e.getCause() : new SQLException(e.getMessage(), e);
	}
    }

    public void setReference(Reference reference)
    {
	this.reference = reference;
    }

    public Reference getReference()
    {
	// Without a set reference, a new one is built from the factory on each call.
	return this.reference != null ? this.reference : JCAUtil.createConnectionFactoryReference(this.mcf);
    }

    public PrintWriter getLogWriter() { return this.mcf.getLogWriter(); }
    public void setLogWriter(PrintWriter out) { this.mcf.setLogWriter(out); }
    public int getLoginTimeout() { return 0; }
    public void setLoginTimeout(int seconds) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> c) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public boolean isWrapperFor(Class<?> c) { return false; }

    // The user and password of getConnection(user, password); toString leaves the password out.
    public record RequestInfo(String user, String password) implements ConnectionRequestInfo
    {
	public String toString()
	{
	    return "RequestInfo[user=" + this.user + "]";
	}
    }
}

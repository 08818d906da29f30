/*
 * Keeps the driver's connection properties in a sorted map set through bean setters; that map
 * feeds the JNDI reference, the driver URL and Properties of each new managed connection, and
 * equality. Credentials come from the container subject, else the request info, else the factory's
 * own user and password. Matching picks a managed connection of an equal factory with the same
 * credentials; createConnectionFactory wraps this factory in a DataSource, with the container's
 * connection manager or, outside one, a manager that opens a new managed connection each time.
 */
package com.obvivio.resource.jdbcinformix.spi;

import com.obvivio.jdbc.informix.InformixDriver;
import com.obvivio.jdbc.informixbase.BaseConnection;
import com.obvivio.jdbc.informixbase.BasePooledConnection;
import com.obvivio.resource.jdbc.JCAConnectionFactory;
import com.obvivio.resource.jdbc.spi.JCAManagedConnectionFactory;

import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.*;

import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.resource.ResourceException;
import javax.resource.spi.*;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

/**
 * Holds the driver's connection properties as bean properties; creates and matches managed
 * connections. Factories of one class with the same properties are equal.
 */
public abstract class JCAManagedConnectionFactoryCommon implements JCAManagedConnectionFactory
{
    private static String footprint = "$Revision: #1 $";

    final String connectorName;

    /**
     * A TreeMap so the reference lists its addresses in name order and equality and hashCode
     * depend only on the set properties.
     */
    private TreeMap<String, Object> properties = new TreeMap<String, Object>();

    /**
     * Transient, so a serialized factory keeps its properties but not its log writer.
     */
    private transient PrintWriter logWriter;

    protected JCAManagedConnectionFactoryCommon(String connectorName)
    {
	this.connectorName = connectorName;
    }

    public String getServerName() { return (String) properties.get("serverName"); }
    public void setServerName(String v) { set("serverName", v); }
    public Integer getPortNumber() { return (Integer) properties.get("portNumber"); }
    public void setPortNumber(Integer v) { set("portNumber", v); }
    public String getDatabaseName() { return (String) properties.get("databaseName"); }
    public void setDatabaseName(String v) { set("databaseName", v); }
    public String getInformixServer() { return (String) properties.get("informixServer"); }
    public void setInformixServer(String v) { set("informixServer", v); }
    public String getUser() { return (String) properties.get("user"); }
    public void setUser(String v) { set("user", v); }
    public String getPassword() { return (String) properties.get("password"); }
    public void setPassword(String v) { set("password", v); }
    public String getDbdate() { return (String) properties.get("dbdate"); }
    public void setDbdate(String v) { set("dbdate", v); }
    public String getCodePageOverride() { return (String) properties.get("codePageOverride"); }
    public void setCodePageOverride(String v) { set("codePageOverride", v); }
    public Boolean getUseDelimitedIdentifier() { return (Boolean) properties.get("useDelimitedIdentifier"); }
    public void setUseDelimitedIdentifier(Boolean v) { set("useDelimitedIdentifier", v); }
    public Integer getFetchBufferSize() { return (Integer) properties.get("fetchBufferSize"); }
    public void setFetchBufferSize(Integer v) { set("fetchBufferSize", v); }

    // A null value unsets the property.
    private void set(String name, Object value)
    {
	// compute with a null result removes the key, so an unset property drops out of equals, the
	// reference and the driver Properties.
	this.properties.compute(name, (k, old) -> value);
    }

    public Reference getDataSourceReference()
    {
	Reference r = new Reference(getClass().getName());
	// Each value becomes a string address named after its property;
	// JCAConnectionFactoryObjectFactory converts Integer and Boolean values back.
	this.properties.forEach((k, v) -> r.add(new StringRefAddr(k, v.toString())));
	return r;
    }

    // The subject's credential for this factory, else the request's, else the factory's.
    private String[] credentials(Subject subject, ConnectionRequestInfo info) throws ResourceException
    {
	PasswordCredential pc = JCAUtil.getPasswordCredential(subject, this);
	if (pc != null)
	{
	    return new String[] { pc.getUserName(), new String(pc.getPassword()) };
	}
	if (info instanceof JCAConnectionFactory.RequestInfo r)
	{
	    return new String[] { r.user(), r.password() };
	}
	return new String[] { getUser(), getPassword() };
    }

    public boolean matchAuthenticationInfo(JCAManagedConnection mc, Subject subject, ConnectionRequestInfo info) throws ResourceException
    {
	// A subject without a credential for this factory never matches, even though credentials would
	// otherwise fall back to the request or the factory.
	if (subject != null && JCAUtil.getPasswordCredential(subject, this) == null)
	{
	    return false;
	}
	String[] c = credentials(subject, info);
	return JCAUtil.isEqual(c[0], mc.getUsername()) && JCAUtil.isEqual(c[1], mc.getPassword());
    }

    public ManagedConnection createManagedConnection(Subject subject, ConnectionRequestInfo info) throws ResourceException
    {
	JCAExceptions exceptions = new JCAExceptions(this.connectorName);
	String[] c = credentials(subject, info);
	Properties p = new Properties();
	this.properties.forEach((k, v) -> p.setProperty(k, v.toString()));
	// Server and port go into the URL, and user and password are replaced by the chosen
	// credentials; a null credential leaves that key unset.
	p.keySet().removeAll(List.of("serverName", "portNumber", "user", "password"));
	if (c[0] != null)
	{
	    p.setProperty("user", c[0]);
	}
	if (c[1] != null)
	{
	    p.setProperty("password", c[1]);
	}
	// An unset server or port is left out, for the driver to report.
	Object s = properties.get("serverName"), port = properties.get("portNumber");
	String url = "jdbc:obvivio:informix://" + (s == null ? "" : s) + (port == null ? "" : ":" + port);
	try
	{
	    // The driver's connection is cast to BaseConnection and wrapped in a pooled connection
	    // that the new managed connection receives, with the chosen user and password, this
	    // factory and a logger on the current log writer.
	    BasePooledConnection pooled = new BasePooledConnection((BaseConnection) new InformixDriver().connect(url, p));
	    return new JCAManagedConnection(pooled, c[0], c[1], this, new JCALogger(this.logWriter), exceptions);
	}
	catch (SQLException e)
	{
	    // A connect failure becomes a kind-1 EISSystemException carrying the SQLException and its
	    // error code.
	    throw exceptions.getException(e, 1);
	}
    }

    public ManagedConnection matchManagedConnections(Set set, Subject subject, ConnectionRequestInfo info) throws ResourceException
    {
	for (Object o : set)
	{
	    // The owner factory must be equal, same class and properties, before credentials are
	    // compared; the first match wins, and null tells the container to create a new managed
	    // connection.
	    if (o instanceof JCAManagedConnection mc && equals(mc.getOwnerFactory()) && matchAuthenticationInfo(mc, subject, info))
	    {
		return mc;
	    }
	}
	return null;
    }

    public Object createConnectionFactory(ConnectionManager cm)
    {
	return new JCAConnectionFactory(this, cm);
    }

    /**
     * The lambda serves as the ConnectionManager: each allocation creates a managed connection
     * with no subject and returns its handle.
     */
    public Object createConnectionFactory()
    {
	// Outside a container every connection gets its own managed connection.
	return new JCAConnectionFactory(this, (mcf, info) -> mcf.createManagedConnection(null, info).getConnection(null, info));
    }

    public void setLogWriter(PrintWriter logWriter)
    {
	this.logWriter = logWriter;
    }

    public PrintWriter getLogWriter()
    {
	return this.logWriter;
    }

    public boolean equals(Object o)
    {
	return o != null && o.getClass() == getClass() && this.properties.equals(((JCAManagedConnectionFactoryCommon) o).properties);
    }

    public int hashCode()
    {
	return this.properties.hashCode();
    }
}

/*
 * Each call fetches the current physical connection from the managed connection and delegates to
 * it, so reassociating the handle redirects all later calls. Closing marks the handle closed and
 * tells the managed connection through connectionHandleClosed, while c() marks it closed without
 * telling. Once closed, calls that reach the physical connection fail with SQLState 08003, and
 * isClosed and isValid report the state without reaching it. ResourceExceptions from the managed
 * connection become SQLExceptions.
 */
package com.obvivio.resource.jdbcinformix;

import com.obvivio.resource.jdbcinformix.spi.JCAExceptions;
import com.obvivio.resource.jdbcinformix.spi.JCAManagedConnection;

import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.resource.ResourceException;

/**
 * The handle applications get. Calls go to the physical handle of the managed connection it is on;
 * close fires connectionClosed there and leaves the physical connection open.
 */
public class JCAConnection implements Connection
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Volatile so that a handle reassociated on one thread is seen on its new managed connection
     * by calls on another.
     */
    private volatile JCAManagedConnection mc;

    private JCAExceptions exceptions;

    /**
     * Volatile because isClosed and physical read it without the lock that close takes.
     */
    private volatile boolean closed;

    /**
     * Package-private; JCAClassUtility creates handles through it.
     */
    JCAConnection(JCAManagedConnection mc, JCAExceptions exceptions)
    {
	this.mc = mc;
	this.exceptions = exceptions;
    }

    // Moves this handle to another managed connection (associateConnection).
    public void a(JCAManagedConnection mc)
    {
	this.mc = mc;
    }

    // Closes this handle for the managed connection (cleanup, destroy), without an event.
    public void c()
    {
	this.closed = true;
    }

    public void close() throws SQLException
    {
	// The check and the set happen under the lock so that, of concurrent close calls, only one
	// notifies the managed connection; later calls return quietly.
	synchronized (this)
	{
	    if (this.closed)
	    {
		return;
	    }
	    this.closed = true;
	}
	try
	{
	    this.mc.connectionHandleClosed(this);
	}
	catch (ResourceException e)
	{
	    // A failed notification surfaces as SQLState 08003, though the handle stays marked closed.
	    throw new SQLException(e.getMessage(), "08003", e);
	}
    }

    public boolean isClosed()
    {
	return this.closed;
    }

    private Connection physical() throws SQLException
    {
	try
	{
	    // A closed handle throws the kind-2 resource exception for message 4307, an
	    // IllegalStateException, which the catch below turns into an SQLException with SQLState
	    // 08003, so a closed handle and a failing getPhysicalConnectionHandle both reach the
	    // caller as 08003.
	    if (this.closed)
	    {
		throw this.exceptions.getException(4307, 2);
	    }
	    // Fetched on every call, never cached, so reassociation takes effect at once.
	    return this.mc.getPhysicalConnectionHandle();
	}
	catch (ResourceException e)
	{
	    throw new SQLException(e.getMessage(), "08003", e);
	}
    }

    /**
     * setClientInfo may throw only SQLClientInfoException, so the SQLException from physical is
     * rewrapped keeping its message and SQLState; the failed-properties map is left null.
     */
    private Connection physicalForClientInfo() throws SQLClientInfoException
    {
	try
	{
	    return physical();
	}
	catch (SQLException e)
	{
	    throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), null, e);
	}
    }

    /**
     * All delegating methods below go through physical, so each checks the closed flag and uses
     * the managed connection current at the time of the call.
     */
    public Statement createStatement() throws SQLException { return physical().createStatement(); }
    public PreparedStatement prepareStatement(String s) throws SQLException { return physical().prepareStatement(s); }
    public CallableStatement prepareCall(String s) throws SQLException { return physical().prepareCall(s); }
    public String nativeSQL(String s) throws SQLException { return physical().nativeSQL(s); }
    public void setAutoCommit(boolean b) throws SQLException { physical().setAutoCommit(b); }
    public boolean getAutoCommit() throws SQLException { return physical().getAutoCommit(); }
    public void commit() throws SQLException { physical().commit(); }
    public void rollback() throws SQLException { physical().rollback(); }
    public DatabaseMetaData getMetaData() throws SQLException { return physical().getMetaData(); }
    public void setReadOnly(boolean b) throws SQLException { physical().setReadOnly(b); }
    public boolean isReadOnly() throws SQLException { return physical().isReadOnly(); }
    public void setCatalog(String s) throws SQLException { physical().setCatalog(s); }
    public String getCatalog() throws SQLException { return physical().getCatalog(); }
    public void setTransactionIsolation(int i) throws SQLException { physical().setTransactionIsolation(i); }
    public int getTransactionIsolation() throws SQLException { return physical().getTransactionIsolation(); }
    public SQLWarning getWarnings() throws SQLException { return physical().getWarnings(); }
    public void clearWarnings() throws SQLException { physical().clearWarnings(); }
    public Statement createStatement(int t, int c) throws SQLException { return physical().createStatement(t, c); }
    public PreparedStatement prepareStatement(String s, int t, int c) throws SQLException { return physical().prepareStatement(s, t, c); }
    public CallableStatement prepareCall(String s, int t, int c) throws SQLException { return physical().prepareCall(s, t, c); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { return physical().getTypeMap(); }
    public void setTypeMap(Map<String, Class<?>> m) throws SQLException { physical().setTypeMap(m); }
    public void setHoldability(int h) throws SQLException { physical().setHoldability(h); }
    public int getHoldability() throws SQLException { return physical().getHoldability(); }
    public Savepoint setSavepoint() throws SQLException { return physical().setSavepoint(); }
    public Savepoint setSavepoint(String s) throws SQLException { return physical().setSavepoint(s); }
    public void rollback(Savepoint s) throws SQLException { physical().rollback(s); }
    public void releaseSavepoint(Savepoint s) throws SQLException { physical().releaseSavepoint(s); }
    public Statement createStatement(int t, int c, int h) throws SQLException { return physical().createStatement(t, c, h); }
    public PreparedStatement prepareStatement(String s, int t, int c, int h) throws SQLException { return physical().prepareStatement(s, t, c, h); }
    public CallableStatement prepareCall(String s, int t, int c, int h) throws SQLException { return physical().prepareCall(s, t, c, h); }
    public PreparedStatement prepareStatement(String s, int k) throws SQLException { return physical().prepareStatement(s, k); }
    public PreparedStatement prepareStatement(String s, int[] k) throws SQLException { return physical().prepareStatement(s, k); }
    public PreparedStatement prepareStatement(String s, String[] k) throws SQLException { return physical().prepareStatement(s, k); }
    public Clob createClob() throws SQLException { return physical().createClob(); }
    public Blob createBlob() throws SQLException { return physical().createBlob(); }
    public NClob createNClob() throws SQLException { return physical().createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return physical().createSQLXML(); }
    /**
     * A closed handle answers false here rather than throwing.
     */
    public boolean isValid(int t) throws SQLException { return !this.closed && physical().isValid(t); }
    public void setClientInfo(String n, String v) throws SQLClientInfoException { physicalForClientInfo().setClientInfo(n, v); }
    public void setClientInfo(Properties p) throws SQLClientInfoException { physicalForClientInfo().setClientInfo(p); }
    public String getClientInfo(String n) throws SQLException { return physical().getClientInfo(n); }
    public Properties getClientInfo() throws SQLException { return physical().getClientInfo(); }
    public Array createArrayOf(String t, Object[] e) throws SQLException { return physical().createArrayOf(t, e); }
    public Struct createStruct(String t, Object[] a) throws SQLException { return physical().createStruct(t, a); }
    public void setSchema(String s) throws SQLException { physical().setSchema(s); }
    public String getSchema() throws SQLException { return physical().getSchema(); }
    public void abort(Executor e) throws SQLException { physical().abort(e); }
    public void setNetworkTimeout(Executor e, int t) throws SQLException { physical().setNetworkTimeout(e, t); }
    public int getNetworkTimeout() throws SQLException { return physical().getNetworkTimeout(); }
    /**
     * This handle is offered first, so unwrapping to Connection or JCAConnection returns the
     * handle, not the physical connection; other types go to the physical connection.
     */
    public <T> T unwrap(Class<T> c) throws SQLException { return c.isInstance(this) ? c.cast(this) : physical().unwrap(c); }
    public boolean isWrapperFor(Class<?> c) throws SQLException { return c.isInstance(this) || physical().isWrapperFor(c); }
}

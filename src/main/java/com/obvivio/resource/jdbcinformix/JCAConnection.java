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

    private volatile JCAManagedConnection mc;

    private JCAExceptions exceptions;

    private volatile boolean closed;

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
	    throw new SQLException(e.getMessage(), "08003", e);
	}
    }

    public boolean isClosed()
    {
	return this.closed;
    }

    private Connection p() throws SQLException
    {
	try
	{
	    if (this.closed)
	    {
		throw this.exceptions.getException(4307, 2);
	    }
	    return this.mc.getPhysicalConnectionHandle();
	}
	catch (ResourceException e)
	{
	    throw new SQLException(e.getMessage(), "08003", e);
	}
    }

    private Connection q() throws SQLClientInfoException
    {
	try
	{
	    return p();
	}
	catch (SQLException e)
	{
	    throw new SQLClientInfoException(e.getMessage(), e.getSQLState(), null, e);
	}
    }

    public Statement createStatement() throws SQLException { return p().createStatement(); }
    public PreparedStatement prepareStatement(String s) throws SQLException { return p().prepareStatement(s); }
    public CallableStatement prepareCall(String s) throws SQLException { return p().prepareCall(s); }
    public String nativeSQL(String s) throws SQLException { return p().nativeSQL(s); }
    public void setAutoCommit(boolean b) throws SQLException { p().setAutoCommit(b); }
    public boolean getAutoCommit() throws SQLException { return p().getAutoCommit(); }
    public void commit() throws SQLException { p().commit(); }
    public void rollback() throws SQLException { p().rollback(); }
    public DatabaseMetaData getMetaData() throws SQLException { return p().getMetaData(); }
    public void setReadOnly(boolean b) throws SQLException { p().setReadOnly(b); }
    public boolean isReadOnly() throws SQLException { return p().isReadOnly(); }
    public void setCatalog(String s) throws SQLException { p().setCatalog(s); }
    public String getCatalog() throws SQLException { return p().getCatalog(); }
    public void setTransactionIsolation(int i) throws SQLException { p().setTransactionIsolation(i); }
    public int getTransactionIsolation() throws SQLException { return p().getTransactionIsolation(); }
    public SQLWarning getWarnings() throws SQLException { return p().getWarnings(); }
    public void clearWarnings() throws SQLException { p().clearWarnings(); }
    public Statement createStatement(int t, int c) throws SQLException { return p().createStatement(t, c); }
    public PreparedStatement prepareStatement(String s, int t, int c) throws SQLException { return p().prepareStatement(s, t, c); }
    public CallableStatement prepareCall(String s, int t, int c) throws SQLException { return p().prepareCall(s, t, c); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { return p().getTypeMap(); }
    public void setTypeMap(Map<String, Class<?>> m) throws SQLException { p().setTypeMap(m); }
    public void setHoldability(int h) throws SQLException { p().setHoldability(h); }
    public int getHoldability() throws SQLException { return p().getHoldability(); }
    public Savepoint setSavepoint() throws SQLException { return p().setSavepoint(); }
    public Savepoint setSavepoint(String s) throws SQLException { return p().setSavepoint(s); }
    public void rollback(Savepoint s) throws SQLException { p().rollback(s); }
    public void releaseSavepoint(Savepoint s) throws SQLException { p().releaseSavepoint(s); }
    public Statement createStatement(int t, int c, int h) throws SQLException { return p().createStatement(t, c, h); }
    public PreparedStatement prepareStatement(String s, int t, int c, int h) throws SQLException { return p().prepareStatement(s, t, c, h); }
    public CallableStatement prepareCall(String s, int t, int c, int h) throws SQLException { return p().prepareCall(s, t, c, h); }
    public PreparedStatement prepareStatement(String s, int k) throws SQLException { return p().prepareStatement(s, k); }
    public PreparedStatement prepareStatement(String s, int[] k) throws SQLException { return p().prepareStatement(s, k); }
    public PreparedStatement prepareStatement(String s, String[] k) throws SQLException { return p().prepareStatement(s, k); }
    public Clob createClob() throws SQLException { return p().createClob(); }
    public Blob createBlob() throws SQLException { return p().createBlob(); }
    public NClob createNClob() throws SQLException { return p().createNClob(); }
    public SQLXML createSQLXML() throws SQLException { return p().createSQLXML(); }
    public boolean isValid(int t) throws SQLException { return !this.closed && p().isValid(t); }
    public void setClientInfo(String n, String v) throws SQLClientInfoException { q().setClientInfo(n, v); }
    public void setClientInfo(Properties p) throws SQLClientInfoException { q().setClientInfo(p); }
    public String getClientInfo(String n) throws SQLException { return p().getClientInfo(n); }
    public Properties getClientInfo() throws SQLException { return p().getClientInfo(); }
    public Array createArrayOf(String t, Object[] e) throws SQLException { return p().createArrayOf(t, e); }
    public Struct createStruct(String t, Object[] a) throws SQLException { return p().createStruct(t, a); }
    public void setSchema(String s) throws SQLException { p().setSchema(s); }
    public String getSchema() throws SQLException { return p().getSchema(); }
    public void abort(Executor e) throws SQLException { p().abort(e); }
    public void setNetworkTimeout(Executor e, int t) throws SQLException { p().setNetworkTimeout(e, t); }
    public int getNetworkTimeout() throws SQLException { return p().getNetworkTimeout(); }
    public <T> T unwrap(Class<T> c) throws SQLException { return c.isInstance(this) ? c.cast(this) : p().unwrap(c); }
    public boolean isWrapperFor(Class<?> c) throws SQLException { return c.isInstance(this) || p().isWrapperFor(c); }
}

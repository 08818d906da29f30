/*
 * Holds the server session behind a user's BaseConnection and defines the hooks a driver fills in.
 * open builds the connect properties and error handler, creates the BaseConnection in the
 * connecting state, connects, and only then creates the statement factory. If connecting fails,
 * the session is closed and the error is passed on. BaseConnection and the statements call the
 * abstract hooks for transactions, isolation, the database and LOBs.
 */
package com.obvivio.jdbc.informixbase;

import com.obvivio.jdbc.extensions.DDBulkLoad;
import com.obvivio.jdbc.informix.InformixLocalMessages;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The part of a connection a driver implements: the session with the server behind the
 * BaseConnection that users get. The hooks below are what BaseConnection and the statements call.
 */
public abstract class BaseConnection2
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Filled in by open; BaseDatabaseMetaData reads the user, server and port from it.
     */
    public PropertyDefinitions connectProperties;
    public ErrorHandler errorHandler;
    public BaseConnection baseConnection;
    public Properties loginOptions;
    /**
     * Null until connect succeeds; BaseConnection.nativeSQL reads it.
     */
    StatementFactory statementFactory;

    /** Defines the properties, takes the given values and connects; a failure closes the session. */
    void open(Properties given)
            throws SQLException
    {
        connectProperties = new PropertyDefinitions();
        // The driver must define the properties before the given values are applied to them.
        defineProperties(connectProperties);
        connectProperties.setValues(given);
        // Taken from the definitions after the values are set, so it holds the defaults merged
        // with what was given.
        loginOptions = connectProperties.getProperties();
        errorHandler = new ErrorHandler(new InformixLocalMessages());
        baseConnection = new BaseConnection(this, null);
        // Stays at 2 while connect runs, and reaches 1 only if connect and the factory both
        // succeed.
        baseConnection.status.reset(2);
        try
        {
            connect();
            statementFactory = createStatementFactory();
        }
        catch (SQLException e)
        {
            // The session is closed before the error is passed on to the caller.
            closeSession();
            throw e;
        }
        baseConnection.status.reset(1);
    }

    public ColumnValue createColumnValue(int valueType, BaseColumn column)
    {
        // Returns an empty value of the given type; the column is not used here.
        return new ColumnValue(valueType);
    }

    public ColumnValue createValue(int valueType, int flags, Object value)
    {
        ColumnValue v = new ColumnValue(valueType);
        // Wraps the given object as it is; flags play no part in this base version.
        v.value = value;
        return v;
    }

    /**
     * Called by open before any value is set, to declare the properties this driver takes.
     */
    protected abstract void defineProperties(PropertyDefinitions definitions);
    public abstract ConnectionInfo getConnectionInfo() throws SQLException;
    public abstract DDBulkLoad getBulkLoad() throws SQLException;
    public abstract StatementFactory createStatementFactory() throws SQLException;
    public abstract void connect() throws SQLException;
    public abstract void closeSession();
    protected abstract ResultFactory createResultFactory(int type, int concurrency) throws SQLException;
    protected abstract void setAutoCommitOff() throws SQLException;
    protected abstract void setAutoCommitOn() throws SQLException;
    protected abstract void commit() throws SQLException;
    protected abstract void rollback() throws SQLException;
    protected abstract String getDatabaseName() throws SQLException;
    protected abstract void setDatabase(String name) throws SQLException;
    protected abstract int getDefaultIsolation() throws SQLException;
    protected abstract void setIsolationLevel(int level) throws SQLException;
    protected abstract String[] getAggregateFunctions();
    protected abstract boolean supportsRange();
}

/*
 * Implements the JDBC connection over a BaseConnection2 session. Each call first checks the state
 * held in status, then hands the work to the session. Auto-commit and isolation are also tracked
 * here, so that the session is asked to change them only when needed. Closing either hands the
 * connection back to its pool or ends the session. Features the driver lacks throw.
 */
package com.obvivio.jdbc.informixbase;

import java.sql.SQLFeatureNotSupportedException;
import java.sql.Array;
import java.util.concurrent.Executor;
import java.util.Map;
import java.util.Properties;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Struct;
import com.obvivio.jdbc.base.BaseConnectionInternal;
import com.obvivio.jdbc.extensions.DDBulkLoad;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * The java.sql.Connection users get, over the driver's BaseConnection2 session. A logical
 * connection of a BasePooledConnection shares the session and only tells the pool when closed.
 */
public class BaseConnection implements Connection, BaseConnectionInternal
{
    private static String footprint = "$Revision: #1 $";

    /** The connection's state: 0 closed, 1 open, 2 connecting. */
    public static class Status
    {
        /**
         * Written by this constructor and, through reset, by close and by BaseConnection2.open,
         * which moves it 2 then 1 around the connect.
         */
        int state;

        public void reset(int state)
        {
            this.state = state;
        }
    }

    public final Status status = new Status();
    /**
     * Package-private so that BaseDatabaseMetaData can reach the session's properties and
     * connection info.
     */
    final BaseConnection2 impl;
    /**
     * Null for the connection BaseConnection2.open creates, so close ends the session itself.
     */
    private BasePooledConnection pooledConnection;
    private boolean autoCommit = true;
    /**
     * 0 means no level was set here, and the getter then asks the session for its default.
     */
    private int isolation;

    BaseConnection(BaseConnection2 impl, BasePooledConnection pooledConnection)
    {
        this.impl = impl;
        this.pooledConnection = pooledConnection;
        // Open from the start; open resets it to 2 while connecting.
        status.state = 1;
    }

    public int getDateMapping()
    {
        return 0;
    }

    /** The charset of the server's default locale, for code page names without a code set. */
    public Charset getCharsetContext()
    {
        return StandardCharsets.ISO_8859_1;
    }

    private void checkOpen() throws SQLException
    {
        // Only state 0 fails, so a connection still connecting (2) passes; the error is 6002 with
        // SQLState 08003.
        if (isClosed())
            throw impl.errorHandler.createException(6002, null, "08003");
    }

    public boolean isClosed() { return status.state == 0; }
    public Connection getConnection() { return this; }

    public DDBulkLoad getBulkLoad() throws SQLException
    {
        checkOpen();
        return impl.getBulkLoad();
    }

    public void close() throws SQLException
    {
        // A second close returns here, since the state is set to 0 before the pool or session is
        // told, even if that hand-off throws.
        if (isClosed())
            return;
        status.reset(0);
        if (pooledConnection != null)
            pooledConnection.connectionClosed(this);
        else
            impl.closeSession();
    }

    public Statement createStatement() throws SQLException { return createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
    public PreparedStatement prepareStatement(String sql) throws SQLException { return prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
    public CallableStatement prepareCall(String sql) throws SQLException { return prepareCall(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY); }
    /**
     * Builds the statement through prepareStatement and casts it to CallableStatement.
     */
    public CallableStatement prepareCall(String sql, int type, int concurrency) throws SQLException { return (CallableStatement) prepareStatement(sql, type, concurrency); }

    public Statement createStatement(int type, int concurrency) throws SQLException
    {
        checkOpen();
        // A null text makes a plain statement; the last argument asks for no generated keys.
        return new BaseStatement(this, null, type, concurrency, false);
    }

    public PreparedStatement prepareStatement(String sql, int type, int concurrency) throws SQLException
    {
        checkOpen();
        return new BaseStatement(this, sql, type, concurrency, false);
    }

    public PreparedStatement prepareStatement(String sql, int keys) throws SQLException
    {
        checkOpen();
        // Only RETURN_GENERATED_KEYS turns on generated keys; any other value, such as
        // NO_GENERATED_KEYS, gives false.
        return new BaseStatement(this, sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, keys == Statement.RETURN_GENERATED_KEYS);
    }

    /**
     * Returns the text the session's statement factory makes of the SQL; it does not check that
     * the connection is open.
     */
    public String nativeSQL(String sql) { return impl.statementFactory.create(sql).getText(); }
    public boolean getAutoCommit() { return autoCommit; }

    public void setAutoCommit(boolean on) throws SQLException
    {
        checkOpen();
        // The session is asked only when the mode actually changes.
        if (on == autoCommit)
            return;
        if (on)
            impl.setAutoCommitOn();
        else
            impl.setAutoCommitOff();
        // Updated only after the session accepted the change, so a failed switch leaves the old
        // mode.
        autoCommit = on;
    }

    /** In auto-commit mode every statement is committed already: commit and rollback do nothing. */
    public void commit() throws SQLException
    {
        checkOpen();
        if (!autoCommit)
            impl.commit();
    }

    public void rollback() throws SQLException
    {
        // Like commit, this does nothing while auto-commit is on.
        checkOpen();
        if (!autoCommit)
            impl.rollback();
    }

    public int getTransactionIsolation() throws SQLException
    {
        // For example, with nothing set this returns the session's default; after
        // setTransactionIsolation(TRANSACTION_SERIALIZABLE) it returns 8.
        return isolation == 0 ? impl.getDefaultIsolation() : isolation;
    }

    public void setTransactionIsolation(int level) throws SQLException
    {
        checkOpen();
        impl.setIsolationLevel(level);
        // Stored only if the session accepted the level; setting 0 makes the getter fall back to
        // the default again.
        isolation = level;
    }

    public String getCatalog() throws SQLException { return impl.getDatabaseName(); }

    public void setCatalog(String name) throws SQLException
    {
        checkOpen();
        // Switches the session's database; getCatalog reads it back from the session.
        impl.setDatabase(name);
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        checkOpen();
        // Each call builds a new metadata proxy over this connection.
        return BaseDatabaseMetaData.create(this);
    }

    public Clob createClob() throws SQLException { return new LobWrapper(new ClobImplementation(impl)); }
    /**
     * An NClob is the same kind of object as a Clob here.
     */
    public NClob createNClob() throws SQLException { return new LobWrapper(new ClobImplementation(impl)); }
    public Blob createBlob() throws SQLException { return new BlobValue(new BlobImplementation(impl)); }
    /**
     * The timeout is not used; only the state is checked, with no round trip to the server.
     */
    public boolean isValid(int timeout) { return !isClosed(); }
    /**
     * No warnings are kept, so there is never one to return or clear.
     */
    public SQLWarning getWarnings() { return null; }
    public void clearWarnings() { }
    public boolean isReadOnly() { return false; }
    /**
     * The flag is ignored; the connection always reports read-write.
     */
    public void setReadOnly(boolean readOnly) { }

    private static SQLFeatureNotSupportedException unsupported()
    {
        // A new exception without a message for each call.
        return new SQLFeatureNotSupportedException();
    }

    public void abort(Executor executor) throws SQLException { throw unsupported(); }
    public Array createArrayOf(String typeName, Object[] elements) throws SQLException { throw unsupported(); }
    public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
    public Statement createStatement(int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
    public Struct createStruct(String typeName, Object[] attributes) throws SQLException { throw unsupported(); }
    public String getClientInfo(String name) throws SQLException { throw unsupported(); }
    public Properties getClientInfo() throws SQLException { throw unsupported(); }
    public int getHoldability() throws SQLException { throw unsupported(); }
    public int getNetworkTimeout() throws SQLException { throw unsupported(); }
    public String getSchema() throws SQLException { throw unsupported(); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
    public boolean isWrapperFor(Class<?> type) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int type, int concurrency, int holdability) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException { throw unsupported(); }
    public void releaseSavepoint(Savepoint savepoint) throws SQLException { throw unsupported(); }
    public void rollback(Savepoint savepoint) throws SQLException { throw unsupported(); }
    /**
     * Both setClientInfo forms throw an unchecked exception instead of the
     * SQLFeatureNotSupportedException the methods around them throw.
     */
    public void setClientInfo(Properties properties) { throw new UnsupportedOperationException(); }
    public void setClientInfo(String name, String value) { throw new UnsupportedOperationException(); }
    public void setHoldability(int holdability) throws SQLException { throw unsupported(); }
    public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException { throw unsupported(); }
    public Savepoint setSavepoint(String name) throws SQLException { throw unsupported(); }
    public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
    public void setSchema(String schema) throws SQLException { throw unsupported(); }
    public void setTypeMap(Map<String, Class<?>> map) throws SQLException { throw unsupported(); }
    public <T> T unwrap(Class<T> type) throws SQLException { throw unsupported(); }
}

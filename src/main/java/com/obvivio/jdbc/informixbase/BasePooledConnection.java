package com.obvivio.jdbc.informixbase;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * One physical connection handed out as logical connections: closing a logical connection tells
 * the listeners and leaves the physical one open; a failure of the physical connection is
 * reported to them too.
 */
public class BasePooledConnection implements PooledConnection
{
    private static String footprint = "$Revision: #1 $";

    private BaseConnection physical;
    private Vector listeners = new Vector();

    public BasePooledConnection(BaseConnection physical)
    {
        this.physical = physical;
        physical.impl.errorHandler.pooledConnection = this;
    }

    public Connection getConnection() throws SQLException
    {
        if (physical.isClosed())
            throw physical.impl.errorHandler.createException(6009);
        return new BaseConnection(physical.impl, this);
    }

    public void close() throws SQLException
    {
        physical.close();
    }

    /** A listener added again is still told once. */
    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        listeners.remove(listener);
    }

    public void addStatementEventListener(StatementEventListener listener) { throw new UnsupportedOperationException(); }
    public void removeStatementEventListener(StatementEventListener listener) { throw new UnsupportedOperationException(); }

    void connectionClosed(BaseConnection handle)
    {
        for (Object l : listeners.toArray())
            ((ConnectionEventListener) l).connectionClosed(new ConnectionEvent(this));
    }

    void connectionErrorOccurred(SQLException e)
    {
        for (Object l : listeners.toArray())
            ((ConnectionEventListener) l).connectionErrorOccurred(new ConnectionEvent(this, e));
    }
}

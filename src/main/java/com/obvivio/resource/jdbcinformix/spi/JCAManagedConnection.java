/*
 * Wraps one pooled JDBC connection as a JCA managed connection that hands out application
 * connection handles and tracks each one through a weak reference. cleanup closes those handles
 * and the lazily opened logical Connection so the object can be reused, while destroy also closes
 * the pooled connection and sets it null. After destroy, every method that calls
 * validatePhysicalConnection fails. Handle close, local transaction and error events go out to the
 * container's listeners, and errors from the pooled connection arrive through the javax.sql
 * listener methods at the end and are rewrapped as ResourceExceptions. Most methods are
 * synchronized on this instance, so changes to handles, listeners and cached state happen one at a
 * time.
 */
package com.obvivio.resource.jdbcinformix.spi;

import com.obvivio.informixutil.ddo;
import com.obvivio.resource.jdbc.spi.JCAManagedConnectionFactory;
import com.obvivio.resource.jdbcinformix.JCAClassUtility;
import com.obvivio.resource.jdbcinformix.JCAConnection;

import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionRequestInfo;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnection;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.security.auth.Subject;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

public class JCAManagedConnection implements ManagedConnection, ConnectionEventListener
{
    private static String footprint = "$Revision: #1 $";

    /**
     * The pooled connection passed in at construction; it becomes null once commonDestroy has
     * closed it, and that is the state validatePhysicalConnection rejects.
     */
    private PooledConnection physConnection;

    /**
     * Logical Connection taken from physConnection, opened lazily by getPhysicalConnectionHandle
     * and closed and cleared by commonCleanup.
     */
    private Connection physConnectionHandle;

    /**
     * Created by the first getLocalTransaction and dropped on cleanup, so each reuse cycle starts
     * with a fresh one.
     */
    private JCALocalTransaction localTransaction;

    /**
     * Cached metadata built over physConnectionHandle; it is cleared on cleanup because cleanup
     * closes the handle it reads from.
     */
    private JCAManagedConnectionMetaData metaData;

    /**
     * Stored as given, without a null check, and returned by getUsername.
     */
    private String username;

    private String password;

    /**
     * Asked in getConnection whether a request's credentials match this connection, and returned
     * by getOwnerFactory.
     */
    private JCAManagedConnectionFactoryCommon ownerFactory;

    /**
     * Holds one WeakReference per handle made by getConnection; entries whose handle was collected
     * stay in place until cleanupJCAConnections empties the vector.
     */
    private Vector jcaConnections;

    /**
     * The fire methods call these listeners in insertion order; Vector keeps duplicates, so a
     * listener added twice is called twice.
     */
    private Vector connectionEventListeners;

    /**
     * Replaced wholesale by setLogWriter; every method here writes trace output only when the
     * logger's log writer is non-null.
     */
    protected JCALogger logger;

    private JCAExceptions exceptions;

    /**
     * Only stores its arguments; the logical connection, local transaction and metadata are
     * created later on demand. ddo.a is given a message and whether each of the three checked
     * arguments is non-null, while username, password and logger are not checked.
     */
    public JCAManagedConnection(PooledConnection connection, String username, String password, JCAManagedConnectionFactoryCommon ownerFactory, JCALogger logger, JCAExceptions exceptions)
    {
	ddo.a("connection can not be null", connection != null);
	ddo.a("ownerFactory can not be null", ownerFactory != null);
	ddo.a("exceptions can not be null", exceptions != null);

	this.physConnection = connection;
	this.username = username;
	this.password = password;
	this.ownerFactory = ownerFactory;
	this.logger = logger;
	this.exceptions = exceptions;
	this.jcaConnections = new Vector();
	this.connectionEventListeners = new Vector();
	this.physConnectionHandle = null;
	this.localTransaction = null;
	this.metaData = null;
    }

    /**
     * If the pooled connection is still open when this object is collected, it is closed here;
     * after a successful destroy physConnection is null and this does nothing.
     */
    protected void finalize() throws Throwable
    {
	commonDestroy();
    }

    /**
     * Fails if destroyed, or if the owner factory says subject and connectInfo do not match this
     * connection. Otherwise it builds a new handle, records it and returns it. Each call adds one
     * more handle, so several can be live at once.
     */
    public synchronized Object getConnection(Subject subject, ConnectionRequestInfo connectInfo) throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnection.getConnection(Subject subject, ConnectionRequestInfo connectInfo)");
	    this.logger.println("subject = " + subject);
	    this.logger.println("connectInfo = " + connectInfo);
	}

	validatePhysicalConnection();
	if (!this.ownerFactory.matchAuthenticationInfo(this, subject, connectInfo))
	{
	    throw this.exceptions.getException(4305, 2);
	}

	JCAConnection c = JCAClassUtility.a(this, this.logger, this.exceptions);
	// Only a weak reference is kept, so a handle the application drops without closing can still
	// be garbage collected.
	this.jcaConnections.add(new WeakReference(c));

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnection.getConnection", c);
	}
	return c;
    }

    /**
     * Cleanup runs first so the handles and the logical connection are closed before the pooled
     * connection. If commonCleanup throws, commonDestroy is skipped. A second call after a
     * successful one finds an empty vector and null fields, so it closes nothing.
     */
    public synchronized void destroy() throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnection.destroy()");
	}

	commonCleanup();
	commonDestroy();

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnection.destroy");
	}
    }

    /**
     * Resets this object for reuse but keeps the pooled connection open; it does not call
     * validatePhysicalConnection.
     */
    public synchronized void cleanup() throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnection.cleanup()");
	}

	commonCleanup();

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnection.cleanup");
	}
    }

    /**
     * Anything that is not a JCAConnection is rejected before this object is passed to it. The
     * handle is not added to jcaConnections, so cleanupJCAConnections will not reach it.
     */
    public synchronized void associateConnection(Object connection) throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnection.associateConnection(Object connectionHandle)");
	    this.logger.println("connectionHandle = " + connection);
	}

	validatePhysicalConnection();
	if (!(connection instanceof JCAConnection))
	{
	    throw this.exceptions.getException(4306, 2);
	}
	((JCAConnection) connection).a(this);

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnection.associateConnection");
	}
    }

    public synchronized void addConnectionEventListener(javax.resource.spi.ConnectionEventListener listener)
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnection.addConnectionEventListener(ConnectionEventListener listener)");
	    this.logger.println("listener = " + listener);
	}

	// A listener added twice is stored twice.
	this.connectionEventListeners.add(listener);

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnection.addConnectionEventListener");
	}

	// This object is registered with the pooled connection on every call, so that connection's
	// error events reach connectionErrorOccurred below.
	this.physConnection.addConnectionEventListener(this);
    }

    /**
     * Removes only the first matching entry, and this object stays registered on the pooled
     * connection.
     */
    public synchronized void removeConnectionEventListener(javax.resource.spi.ConnectionEventListener listener)
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnection.removeConnectionEventListener(ConnectionEventListener listener)");
	    this.logger.println("listener = " + listener);
	}

	this.connectionEventListeners.remove(listener);

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnection.removeConnectionEventListener");
	}
    }

    /**
     * Works only when the pooled connection is also an XAConnection, otherwise it throws at once;
     * a driver SQLException is converted through exceptions.
     */
    public synchronized XAResource getXAResource() throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnection.getXAResource()");
	}

	validatePhysicalConnection();
	if (!(this.physConnection instanceof XAConnection))
	{
	    throw this.exceptions.getException(4312, 0);
	}

	try
	{
	    XAResource r = ((XAConnection) this.physConnection).getXAResource();

	    if (this.logger.getLogWriter() != null)
	    {
		this.logger.printExit("ManagedConnection.getXAResource", r);
	    }
	    return r;
	}
	catch (SQLException e)
	{
	    throw this.exceptions.getException(e, 1);
	}
    }

    /**
     * Returns the same JCALocalTransaction on every call until cleanup clears it.
     */
    public synchronized LocalTransaction getLocalTransaction() throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnection.getLocalTransaction()");
	}

	validatePhysicalConnection();
	if (this.localTransaction == null)
	{
	    this.localTransaction = new JCALocalTransaction(this);
	}

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnection.getLocalTransaction", this.localTransaction);
	}
	return this.localTransaction;
    }

    /**
     * Building the metadata opens the logical connection first if it is not open yet; the result
     * is cached until cleanup.
     */
    public synchronized ManagedConnectionMetaData getMetaData() throws ResourceException
    {
	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printEnter("ManagedConnection.getMetaData()");
	}

	validatePhysicalConnection();
	if (this.metaData == null)
	{
	    this.metaData = new JCAManagedConnectionMetaData(getPhysicalConnectionHandle(), this.logger, this.exceptions);
	}

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnection.getMetaData", this.metaData);
	}
	return this.metaData;
    }

    public synchronized void setLogWriter(PrintWriter logWriter) throws ResourceException
    {
	if (this.logger != null)
	{
	    if (this.logger.getLogWriter() != null)
	    {
		this.logger.printEnter("ManagedConnection.setLogWriter(PrintWriter logWriter)");
		this.logger.println("logWriter = " + logWriter);
	    }

	    this.logger.cleanup();
	}

	// A new logger is built even when logWriter is null, so this.logger is not left null by this
	// method.
	this.logger = new JCALogger(logWriter);

	if (this.logger.getLogWriter() != null)
	{
	    this.logger.printExit("ManagedConnection.setLogWriter");
	}
    }

    public synchronized PrintWriter getLogWriter() throws ResourceException
    {
	PrintWriter retValue = this.logger.getLogWriter();
	if (retValue != null)
	{
	    this.logger.printEnter("ManagedConnection.getLogWriter()");
	    this.logger.printExit("ManagedConnection.getLogWriter", retValue);
	}
	return retValue;
    }

    //***************************************************************************
    //
    // Functions not defined in interface
    //
    //***************************************************************************

    // Informs the ManagedConnection that a connection handle has been closed.
    public synchronized void connectionHandleClosed(JCAConnection c) throws ResourceException
    {
	// Fails once destroyed, before the handle is looked up or listeners are told.
	validatePhysicalConnection();

	// The vector holds weak references, so look up the one for this handle.
	for (int i = 0; i < this.jcaConnections.size(); i++)
	{
	    // Matches by identity and removes only the first match; if nothing matches, the close
	    // event is still fired.
	    if (((WeakReference) this.jcaConnections.get(i)).get() == c)
	    {
		this.jcaConnections.remove(i);
		break;
	    }
	}

	fireConnectionClosed(c);
    }

    public synchronized JCAManagedConnectionFactory getOwnerFactory()
    {
	return this.ownerFactory;
    }

    public synchronized String getUsername()
    {
	return this.username;
    }

    public synchronized String getPassword()
    {
	return this.password;
    }

    // Gets a connection handle and stores it in case we need to
    // refer to it again.
    public synchronized Connection getPhysicalConnectionHandle() throws ResourceException
    {
	// Opens the logical connection at most once per cleanup cycle; on SQLException the field stays
	// null, so the next call tries again.
	if (this.physConnectionHandle == null)
	{
	    try
	    {
		this.physConnectionHandle = this.physConnection.getConnection();
	    }
	    catch (SQLException e)
	    {
		throw this.exceptions.getException(e, 1);
	    }
	}

	return this.physConnectionHandle;
    }

    final synchronized JCAExceptions getExceptions()
    {
	return this.exceptions;
    }

    // Gives access to the logger so JDBC messages can be logged.
    final synchronized JCALogger getLogger()
    {
	return this.logger;
    }

    // This will fire ConnectionClosed to all registered ConnectionEventListeners.
    final synchronized void fireConnectionClosed(JCAConnection c)
    {
	// The size is read once before the loop. A RuntimeException from one listener propagates and
	// skips the listeners after it.
	int connectionEventListenersSize = this.connectionEventListeners.size();
	javax.resource.spi.ConnectionEventListener listener = null;

	ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_CLOSED);

	// The event carries the closed handle so listeners can tell which handle was closed.
	event.setConnectionHandle(c);

	for (int i = 0; i < connectionEventListenersSize; i++)
	{
	    listener = (javax.resource.spi.ConnectionEventListener) this.connectionEventListeners.get(i);
	    listener.connectionClosed(event);
	}
    }

    // This will fire LocalTransactionStarted to all registered ConnectionEventListeners.
    final synchronized void fireLocalTransactionStarted()
    {
	int connectionEventListenersSize = this.connectionEventListeners.size();
	javax.resource.spi.ConnectionEventListener listener = null;

	// Local transaction events carry no handle, only this managed connection as source.
	ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_STARTED);

	for (int i = 0; i < connectionEventListenersSize; i++)
	{
	    listener = (javax.resource.spi.ConnectionEventListener) this.connectionEventListeners.get(i);
	    listener.localTransactionStarted(event);
	}
    }

    // This will fire LocalTransactionCommitted to all registered ConnectionEventListeners.
    final synchronized void fireLocalTransactionCommitted()
    {
	int connectionEventListenersSize = this.connectionEventListeners.size();
	javax.resource.spi.ConnectionEventListener listener = null;

	ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED);

	for (int i = 0; i < connectionEventListenersSize; i++)
	{
	    listener = (javax.resource.spi.ConnectionEventListener) this.connectionEventListeners.get(i);
	    listener.localTransactionCommitted(event);
	}
    }

    // This will fire LocalTransactionRolledBack to all registered ConnectionEventListeners.
    final synchronized void fireLocalTransactionRolledBack()
    {
	int connectionEventListenersSize = this.connectionEventListeners.size();
	javax.resource.spi.ConnectionEventListener listener = null;

	ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK);

	for (int i = 0; i < connectionEventListenersSize; i++)
	{
	    listener = (javax.resource.spi.ConnectionEventListener) this.connectionEventListeners.get(i);
	    listener.localTransactionRolledback(event);
	}
    }

    // This will fire ConnectionErrorOccurred to all registered ConnectionEventListeners.
    public synchronized void fireConnectionErrorOccurred(ResourceException cause)
    {
	int connectionEventListenersSize = this.connectionEventListeners.size();
	javax.resource.spi.ConnectionEventListener listener = null;

	// The cause travels inside the event so listeners can see the underlying error.
	ConnectionEvent event = new ConnectionEvent(this, ConnectionEvent.CONNECTION_ERROR_OCCURRED, cause);

	for (int i = 0; i < connectionEventListenersSize; i++)
	{
	    listener = (javax.resource.spi.ConnectionEventListener) this.connectionEventListeners.get(i);
	    listener.connectionErrorOccurred(event);
	}
    }

    //***************************************************************************
    //
    // Private Methods
    //
    //***************************************************************************

    // Validates that the physConnection hasn't been set to null.
    // Setting it to null will cause multiple calls to destroy the
    // physical connection to essentially result in a noop.
    final private void validatePhysicalConnection() throws ResourceException
    {
	if (this.physConnection == null)
	{
	    throw this.exceptions.getException(4304, 2);
	}
    }

    // Cleans up the physical connection to get ready to recycle it.
    final private void commonCleanup() throws ResourceException
    {
	try
	{
	    // Close each JCAConnection handle and remove them from the jcaConnections vector.
	    cleanupJCAConnections();

	    //
	    // Next, close the physical connection handle and clear all of our related objects.
	    //

	    if (this.physConnectionHandle != null)
	    {
		this.physConnectionHandle.close();
	    }

	    // These fields are cleared only if close succeeded; when close throws, they stay set and
	    // the converted exception is thrown instead.
	    this.physConnectionHandle = null;
	    this.localTransaction = null;
	    this.metaData = null;
	}
	catch (SQLException e)
	{
	    throw this.exceptions.getException(e, 1);
	}
    }

    // Destroys the physical connection.
    final private void commonDestroy() throws ResourceException
    {
	if (this.physConnection != null)
	{
	    try
	    {
		this.physConnection.close();
		// Set to null only after close returns, so a failed close leaves it set and a later
		// destroy or finalize tries again.
		this.physConnection = null;
	    }
	    catch (SQLException e)
	    {
		throw this.exceptions.getException(e, 1);
	    }
	}
    }

    // Closes all the JCAConnection handles and removes them from the jcaConnections vector.
    final private void cleanupJCAConnections()
    {
	// Entries whose handle was collected are skipped, and c() is called on live ones. Afterwards
	// every entry is removed, live or not.
	int size = this.jcaConnections.size();
	JCAConnection c = null;
	WeakReference wr = null;

	for (int i = 0; i < size; i++)
	{
	    wr = (WeakReference) jcaConnections.get(i);
	    c = (JCAConnection) wr.get();
	    if (c != null)
	    {
		c.c();
	    }
	}

	this.jcaConnections.removeAllElements();
    }

    //***************************************************************************
    //
    // ConnectionEventListener methods used to listen to physical connection
    // related messages
    //
    //***************************************************************************

    public void connectionClosed(javax.sql.ConnectionEvent event)
    {
	// Close events from the physical connection are ignored.
    }

    /**
     * Not synchronized itself, but fireConnectionErrorOccurred is, so the notification still locks
     * this object.
     */
    public void connectionErrorOccurred(javax.sql.ConnectionEvent event)
    {
	SQLException e = event.getSQLException();

	// The SQLException from the pooled connection's event becomes the cause of a new
	// ResourceException.
	ResourceException re = new ResourceException("Connection Error occured.  See cause for details");
	re.initCause(e);

	fireConnectionErrorOccurred(re);
    }

}

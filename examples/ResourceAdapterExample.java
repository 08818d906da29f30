/*
 * Drives one managed connection through a container's steps against a local server on port 9088,
 * or the port given as the first argument. It sets up the factory, creates the managed connection
 * and registers a listener that prints each event. It then uses handles on that connection for
 * table setup, a rolled-back and a committed local transaction, metadata and cleanup, and finally
 * destroys it. Each step prints a line so the output shows the order in which events arrive.
 */
import com.obvivio.resource.jdbcinformix.spi.InformixManagedConnectionFactory;
import com.obvivio.resource.jdbcinformix.spi.JCAManagedConnection;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnectionMetaData;

/**
 * Does a container's part once against the stand-in (port 9088, or the first argument): managed
 * connection factory, managed connection, handles, events, local transaction, metadata, cleanup
 * and destroy.
 */
public class ResourceAdapterExample
{
    public static void main(String[] args) throws Exception
    {
	InformixManagedConnectionFactory f = new InformixManagedConnectionFactory();
	f.setServerName("localhost");
	// Integer.parseInt throws NumberFormatException on a non-numeric argument, which ends main.
	f.setPortNumber(args.length > 0 ? Integer.parseInt(args[0]) : 9088);
	f.setInformixServer("standin");
	f.setDatabaseName("testdb");
	f.setUser("informix");
	f.setPassword("informix");
	// Both arguments are null, so the factory's own settings from the setters above supply the
	// subject and request details; the cast reaches the concrete class for its extra methods.
	JCAManagedConnection mc = (JCAManagedConnection) f.createManagedConnection(null, null);
	System.out.println("managed connection created");
	// Registered before any handle is taken, so every close and transaction event from here on is
	// printed.
	mc.addConnectionEventListener(new ConnectionEventListener()
	{
	    public void connectionClosed(ConnectionEvent e) { System.out.println("  event: connectionClosed"); }
	    public void localTransactionStarted(ConnectionEvent e) { System.out.println("  event: localTransactionStarted"); }
	    public void localTransactionCommitted(ConnectionEvent e) { System.out.println("  event: localTransactionCommitted"); }
	    public void localTransactionRolledback(ConnectionEvent e) { System.out.println("  event: localTransactionRolledback"); }
	    public void connectionErrorOccurred(ConnectionEvent e) { System.out.println("  event: connectionErrorOccurred " + e.getException()); }
	});

	Connection c = (Connection) mc.getConnection(null, null);
	try
	{
	    // On a first run the table does not exist and the SQLException is swallowed, so every run
	    // starts from an empty table.
	    c.createStatement().executeUpdate("drop table ra_example");
	}
	catch (java.sql.SQLException e)
	{
	    // Not there yet.
	}
	c.createStatement().executeUpdate("create table ra_example (id integer, name varchar(20))");
	System.out.println("handle: created ra_example, rows = " + count(c));
	System.out.println("closing the handle");
	// Only the handle closes; the managed connection stays open, and the next block takes a new
	// handle from it.
	c.close();

	c = (Connection) mc.getConnection(null, null);
	// The transaction is driven through the managed connection, not through commit or rollback on
	// the handle.
	LocalTransaction lt = mc.getLocalTransaction();
	System.out.println("begin, insert 1, rollback");
	lt.begin();
	c.createStatement().executeUpdate("insert into ra_example values (1, 'rolled back')");
	// Rolled back first, so the count that follows shows whether the first insert stayed out.
	lt.rollback();
	System.out.println("begin, insert 2, commit");
	lt.begin();
	c.createStatement().executeUpdate("insert into ra_example values (2, 'committed')");
	lt.commit();
	System.out.println("rows = " + count(c));

	ManagedConnectionMetaData md = mc.getMetaData();
	System.out.println("metadata: " + md.getEISProductName() + " " + md.getEISProductVersion() + ", max connections "
	    + md.getMaxConnections() + ", user " + md.getUserName());
	try
	{
	    // A ResourceException here is caught and its message printed; any other exception ends
	    // main.
	    mc.getXAResource();
	}
	catch (ResourceException e)
	{
	    System.out.println("getXAResource: " + e.getMessage());
	}

	// Cleanup runs on the managed connection, then the earlier handle is asked whether it now
	// reports closed, before a fresh handle reads the table again.
	mc.cleanup();
	System.out.println("cleanup: first handle closed = " + c.isClosed());
	c = (Connection) mc.getConnection(null, null);
	System.out.println("second handle: rows = " + count(c));

	// After destroy, getConnection is expected to fail, and its ResourceException message is
	// printed.
	mc.destroy();
	System.out.println("destroyed");
	try
	{
	    mc.getConnection(null, null);
	}
	catch (ResourceException e)
	{
	    System.out.println("getConnection after destroy: " + e.getMessage());
	}
    }

    /**
     * Reads the single row that count(*) returns; the caller sees how many rows the table holds.
     */
    static int count(Connection c) throws Exception
    {
	ResultSet rs = c.createStatement().executeQuery("select count(*) from ra_example");
	rs.next();
	return rs.getInt(1);
    }
}

/*
 * Drives the JCA classes as an application server would, against a server started by
 * InformixStandIn. factory builds a configured InformixManagedConnectionFactory that each test
 * uses. managedConnection covers handles, events, local transactions, metadata, cleanup and
 * destroy, and referenceAndCredential covers the JNDI Reference round trip and Subject credential
 * matching. physicalErrorReachesListeners starts and closes its own server, while start and stop
 * manage the shared one.
 */
package com.obvivio.resource.jdbcinformix.spi;

import static org.junit.jupiter.api.Assertions.*;

import com.obvivio.resource.jdbcinformix.JCAConnectionFactoryObjectFactory;
import com.obvivio.standin.InformixStandIn;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.naming.Reference;
import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.LocalTransaction;
import javax.resource.spi.ManagedConnectionMetaData;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.sql.DataSource;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The container's part of the resource adapter, and JCAUtil, against the stand-in.
 */
class ResourceAdapterTest
{
    static InformixStandIn standIn;

    @BeforeAll
    static void start() throws Exception
    {
	standIn = InformixStandIn.start(0, "standin", Map.of("informix", "informix"), Map.of("testdb", "en_US.819"));
    }

    @AfterAll
    static void stop()
    {
	standIn.close();
    }

    /**
     * Each call returns a new factory, so a test can change its copy, as with otherdb, without
     * affecting other tests.
     */
    static InformixManagedConnectionFactory factory()
    {
	InformixManagedConnectionFactory f = new InformixManagedConnectionFactory();
	f.setServerName("localhost");
	f.setPortNumber(standIn.getPort());
	f.setInformixServer("standin");
	f.setDatabaseName("testdb");
	f.setUser("informix");
	f.setPassword("informix");
	return f;
    }

    // Managed connection, handles, events, local transaction, metadata, cleanup, destroy.
    @Test
    void managedConnection() throws Exception
    {
	InformixManagedConnectionFactory f = factory();
	StringWriter log = new StringWriter();
	// Collects the trace, which is checked at the end for the ENTER line of getConnection.
	f.setLogWriter(new PrintWriter(log));
	// With no Subject, the metadata below reports the factory's user.
	JCAManagedConnection mc = (JCAManagedConnection) f.createManagedConnection(null, null);
	List<Integer> events = new ArrayList<>();
	// Records event ids in the order they arrive, for the list compared below.
	mc.addConnectionEventListener(new ConnectionEventListener()
	{
	    public void connectionClosed(ConnectionEvent e) { events.add(e.getId()); }
	    public void localTransactionStarted(ConnectionEvent e) { events.add(e.getId()); }
	    public void localTransactionCommitted(ConnectionEvent e) { events.add(e.getId()); }
	    public void localTransactionRolledback(ConnectionEvent e) { events.add(e.getId()); }
	    public void connectionErrorOccurred(ConnectionEvent e) { events.add(e.getId()); }
	});
	Connection c = (Connection) mc.getConnection(null, null);
	c.createStatement().executeUpdate("create table ra_local (i integer)");
	// Closing the handle sends CONNECTION_CLOSED, but mc still hands out the next handle.
	c.close();
	assertTrue(c.isClosed());

	c = (Connection) mc.getConnection(null, null);
	// Each of begin, rollback and commit sends one event. Rollback drops the row with 1 and commit
	// keeps the row with 2, so count is 1 and max is 2.
	LocalTransaction lt = mc.getLocalTransaction();
	lt.begin();
	c.createStatement().executeUpdate("insert into ra_local values (1)");
	lt.rollback();
	lt.begin();
	c.createStatement().executeUpdate("insert into ra_local values (2)");
	lt.commit();
	ResultSet rs = c.createStatement().executeQuery("select count(*), max(i) from ra_local");
	assertTrue(rs.next());
	assertEquals(1, rs.getInt(1));
	assertEquals(2, rs.getInt(2));
	// After commit, the connection is back in autocommit.
	assertTrue(c.getAutoCommit());
	assertEquals(List.of(ConnectionEvent.CONNECTION_CLOSED, ConnectionEvent.LOCAL_TRANSACTION_STARTED, ConnectionEvent.LOCAL_TRANSACTION_ROLLEDBACK,
	    ConnectionEvent.LOCAL_TRANSACTION_STARTED, ConnectionEvent.LOCAL_TRANSACTION_COMMITTED), events);

	ManagedConnectionMetaData md = mc.getMetaData();
	assertEquals("Informix", md.getEISProductName());
	assertNotNull(md.getEISProductVersion());
	assertEquals("informix", md.getUserName());
	ResourceException xa = assertThrows(NotSupportedException.class, mc::getXAResource);
	assertTrue(xa.getMessage().contains("XA is not supported"));

	mc.cleanup();
	// cleanup closes the open handle, yet mc still gives out a new handle just after.
	assertTrue(c.isClosed());
	JCAManagedConnection other = (JCAManagedConnection) f.createManagedConnection(null, null);
	c = (Connection) mc.getConnection(null, null);
	// c now belongs to other; once mc is destroyed, any new handle from mc fails with code 4304.
	other.associateConnection(c);
	mc.destroy();
	assertEquals("4304", assertThrows(ResourceException.class, () -> mc.getConnection(null, null)).getErrorCode());
	// other holds c and its own physical connection, so it is destroyed separately.
	other.destroy();
	assertTrue(log.toString().contains("ENTER ManagedConnection.getConnection"));
    }

    // A Reference for the factory that an ObjectFactory turns back into a DataSource, and the
    // Subject's password credential of this factory.
    @Test
    void referenceAndCredential() throws Exception
    {
	InformixManagedConnectionFactory f = factory();
	// The Reference carries the factory class name and properties such as databaseName, and the
	// ObjectFactory builds a working DataSource from them.
	Reference r = JCAUtil.createConnectionFactoryReference(f);
	assertEquals(InformixManagedConnectionFactory.class.getName(), r.get("managedConnectionFactoryClassName").getContent());
	assertEquals("testdb", r.get("databaseName").getContent());
	DataSource ds = (DataSource) new JCAConnectionFactoryObjectFactory().getObjectInstance(r, null, null, null);
	try (Connection c = ds.getConnection())
	{
	    c.createStatement().executeUpdate("create table ra_reference (i integer)");
	    assertTrue(c.createStatement().executeQuery("select count(*) from ra_reference").next());
	}

	Subject s = new Subject();
	PasswordCredential pc = new PasswordCredential("informix", "informix".toCharArray());
	pc.setManagedConnectionFactory(f);
	s.getPrivateCredentials().add(pc);
	// The credential comes back as the same object only when it is bound to this factory; an empty
	// Subject gives null.
	assertSame(pc, JCAUtil.getPasswordCredential(s, f));
	assertNull(JCAUtil.getPasswordCredential(new Subject(), f));
	JCAManagedConnection mc = (JCAManagedConnection) f.createManagedConnection(s, null);
	// Matches the Subject the connection was made with and rejects an empty one.
	assertTrue(f.matchAuthenticationInfo(mc, s, null));
	assertFalse(f.matchAuthenticationInfo(mc, new Subject(), null));
	// This credential is bound to g, a different factory for otherdb, so getConnection refuses it
	// with 4305.
	Subject foreign = new Subject();
	PasswordCredential otherFactory = new PasswordCredential("informix", "informix".toCharArray());
	InformixManagedConnectionFactory g = factory();
	g.setDatabaseName("otherdb");
	otherFactory.setManagedConnectionFactory(g);
	foreign.getPrivateCredentials().add(otherFactory);
	assertEquals("4305", assertThrows(ResourceException.class, () -> mc.getConnection(foreign, null)).getErrorCode());
	mc.destroy();
    }

    // A failure of the physical connection reaches the container's listeners.
    @Test
    void physicalErrorReachesListeners() throws Exception
    {
	// Uses its own server so that closing it leaves the shared one running.
	InformixStandIn lost = InformixStandIn.start(0, "standin", Map.of("informix", "informix"), Map.of("testdb", "en_US.819"));
	InformixManagedConnectionFactory f = factory();
	f.setPortNumber(lost.getPort());
	JCAManagedConnection mc = (JCAManagedConnection) f.createManagedConnection(null, null);
	List<Integer> events = new ArrayList<>();
	mc.addConnectionEventListener(new ConnectionEventListener()
	{
	    public void connectionClosed(ConnectionEvent e) { }
	    public void localTransactionStarted(ConnectionEvent e) { }
	    public void localTransactionCommitted(ConnectionEvent e) { }
	    public void localTransactionRolledback(ConnectionEvent e) { }
	    public void connectionErrorOccurred(ConnectionEvent e) { events.add(e.getId()); }
	});
	Connection c = (Connection) mc.getConnection(null, null);
	// Closing the server breaks the physical connection; the next query fails, and the listener
	// receives exactly one CONNECTION_ERROR_OCCURRED.
	lost.close();
	assertThrows(java.sql.SQLException.class, () -> c.createStatement().executeQuery("select count(*) from informix.systables"));
	assertEquals(List.of(ConnectionEvent.CONNECTION_ERROR_OCCURRED), events);
    }
}

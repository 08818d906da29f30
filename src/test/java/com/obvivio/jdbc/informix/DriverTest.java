/*
 * Checks the driver against the server of ServerTest: driver lookup and property info, logins and
 * their error codes, socket options with protocol tracing, and the bulk load factory on open,
 * closed, null and foreign connections.
 */
package com.obvivio.jdbc.informix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivio.jdbc.extensions.DDBulkLoadFactory;
import com.obvivio.jdbc.informixbase.InformixBulkLoad;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Finding the driver, logging in, socket options, bulk load, closing. */
class DriverTest extends ServerTest
{
    /**
     * Runs the action with System.err (errors true) or System.out redirected into a buffer and
     * returns what it printed; the stream is restored in finally even when the action throws.
     */
    static String run(Runnable action, boolean errors)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream saved = errors ? System.err : System.out;
        PrintStream capture = new PrintStream(bytes, true);
        if (errors) System.setErr(capture); else System.setOut(capture);
        try { action.run(); } finally { if (errors) System.setErr(saved); else System.setOut(saved); }
        return bytes.toString();
    }

    @Test
    void driverIsFoundAndInstalled() throws Exception
    {
        assertTrue(DriverManager.getDriver(url("testdb")) instanceof InformixDriver);
        // The DBDATE given in the URL comes back as the dbdate property value, and its choices
        // include other formats such as MDY4-.
        DriverPropertyInfo[] info = DriverManager.getDriver(url("testdb")).getPropertyInfo(url("testdb") + ";DBDATE=DMY4/", null);
        DriverPropertyInfo dbdate = Arrays.stream(info).filter(p -> p.name.equals("dbdate")).findFirst().get();
        assertEquals("DMY4/", dbdate.value);
        assertTrue(Arrays.asList(dbdate.choices).contains("MDY4-"));
        // main prints the install banner; run captures it from System.out.
        assertTrue(run(() -> InformixDriver.main(new String[0]), false).contains("Informix JDBC Driver 1.0 installed"));
    }

    @Test
    void loginReadsTheServerAndTheLocale() throws Exception
    {
        // Property names in this URL are written in mixed case; the login still reads the server
        // version and the user name.
        try (Connection c = DriverManager.getConnection("jdbc:obvivio:informix://localhost:" + server.getPort() + ";INFORMIXSERVER=standin;DatabaseName=testdb;USER=informix;password=informix"))
        {
            assertEquals("12.10.FC5", c.getMetaData().getDatabaseProductVersion());
            assertEquals("informix", c.getMetaData().getUserName());
        }
        // utf8db has another locale than the login's (-23197); a_database_with_a_long_name does not
        // fit the login request (-354). Both connect through their retries.
        try (Connection c = DriverManager.getConnection(url("utf8db"), "informix", "informix"); Statement s = c.createStatement())
        {
            s.execute("create table words (w nvarchar(20))");
            s.execute("insert into words values ('Grüße, 東京')");
            ResultSet rs = s.executeQuery("select w from words");
            rs.next();
            assertEquals("Grüße, 東京", rs.getString(1));
        }
        try (Connection c = DriverManager.getConnection(url("a_database_with_a_long_name"), "informix", "informix"))
        {
            assertEquals("a_database_with_a_long_name", c.getCatalog());
        }
    }

    static int failure(String url, String user, String password)
    {
        // Returns the vendor error code of the SQLException the connection attempt must throw.
        return assertThrows(SQLException.class, () -> DriverManager.getConnection(url, user, password)).getErrorCode();
    }

    @Test
    void loginFailuresKeepTheirCodes() throws Exception
    {
        // The URL has no port, so the failure carries the missing-port message code.
        String noPort = "jdbc:obvivio:informix://localhost;informixServer=standin";
        assertEquals(InformixLocalMessages.MISSING_PORT_NUMBER, failure(noPort, "informix", "informix"));
        assertEquals(InformixLocalMessages.MISSING_SERVER_NAME, failure("jdbc:obvivio:informix://localhost:1", "informix", "informix"));
        // A null user gives the missing-user code.
        assertEquals(InformixLocalMessages.MISSING_USER_NAME, failure(url("testdb"), null, null));
        int closedPort;
        // Binding port 0 picks a free port, which the try closes again, so nothing listens there
        // and the connect is refused.
        try (ServerSocket s = new ServerSocket(0)) { closedPort = s.getLocalPort(); }
        SQLException refused = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:obvivio:informix://localhost:" + closedPort + ";informixServer=standin", "informix", "informix"));
        assertEquals(6001, refused.getErrorCode());
        assertEquals("08001", refused.getSQLState());
        // A wrong password gives -951 and an unknown database -329, the server's codes passed
        // through.
        assertEquals(-951, failure(url("testdb"), "informix", "wrong"));
        assertEquals(-329, failure(url("nosuchdb"), "informix", "informix"));
    }

    @Test
    void socketOptionsAndTrace() throws Exception
    {
        // The protocol trace goes to System.err, so the query runs inside run with errors set; an
        // SQLException is rethrown unchecked because Runnable cannot throw it.
        String trace = run(() -> {
            try (Connection c = connect(";CreateSocketTimeout=2000;TcpSocketLinger=1;SocketSendBufferSize=8192;SocketReceiveBufferSize=8192;DDTDBG.ProtocolTraceEnable=true"))
            {
                c.createStatement().executeQuery("select count(*) from informix.systables").next();
            }
            catch (SQLException e)
            {
                throw new IllegalStateException(e);
            }
        }, true);
        // The trace must hold both lines marked > and lines marked <.
        assertTrue(trace.contains("> 0000: 00 01"), trace);
        assertTrue(trace.contains("< 0000:"));
    }

    @Test
    void bulkLoadFactoryAndClose() throws Exception
    {
        Connection c = connect("");
        assertTrue(DDBulkLoadFactory.getInstance(c) instanceof InformixBulkLoad);
        c.close();
        // After close the connection reports closed and refuses new statements, and the bulk load
        // factory rejects it by message.
        assertTrue(c.isClosed());
        assertThrows(SQLException.class, c::createStatement);
        assertEquals("The connection is closed.", assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(c)).getMessage());
        assertEquals("The connection is null.", assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(null)).getMessage());
        // An in-memory H2 connection serves as a connection of another driver.
        try (Connection h2 = DriverManager.getConnection("jdbc:h2:mem:"))
        {
            assertEquals("The connection is not a connection of this driver.", assertThrows(SQLException.class, () -> DDBulkLoadFactory.getInstance(h2)).getMessage());
        }
    }
}

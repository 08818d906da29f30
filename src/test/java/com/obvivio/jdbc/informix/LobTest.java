/*
 * Round-trips TEXT and BYTE columns and CLOB and BLOB smart LOBs at sizes 5, 32000 and 70001,
 * setting them by string, bytes, stream, ASCII stream and LOB object and reading them back by
 * value, stream and LOB. It also writes through locators fetched from a result set, and checks
 * that a failing parameter stream and a closed server connection surface as exceptions.
 */
package com.obvivio.jdbc.informix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivio.standin.InformixStandIn;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** TEXT and BYTE values, and smart LOBs through their locators. */
class LobTest extends ServerTest
{
    /**
     * Builds a string cycling through a to z; for example length 28 gives the alphabet followed by
     * ab.
     */
    static String text(int length)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++)
            sb.append((char) ('a' + i % 26));
        return sb.toString();
    }

    static String readAll(java.io.Reader r) throws Exception
    {
        StringBuilder sb = new StringBuilder();
        // Reads one character at a time until read returns -1.
        for (int c; (c = r.read()) >= 0; )
            sb.append((char) c);
        return sb.toString();
    }

    /**
     * Runs a query whose single parameter is an integer lower bound, used to fetch just the rows
     * the current loop pass inserted.
     */
    static ResultSet since(Connection c, String sql, int n) throws Exception
    {
        PreparedStatement p = c.prepareStatement(sql);
        p.setInt(1, n);
        return p.executeQuery();
    }

    @Test
    void textAndByteValuesRoundTrip() throws Exception
    {
        try (Connection c = connect(""))
        {
            c.createStatement().execute("create table tb (n integer, t text, b byte)");
            PreparedStatement p = c.prepareStatement("insert into tb values (?, ?, ?)");
            int n = 0;
            for (int size : new int[] { 5, 32000, 70001 })
            {
                String s = text(size);
                byte[] b = s.getBytes(StandardCharsets.US_ASCII);
                p.setInt(1, n++);
                p.setString(2, s);
                p.setBytes(3, b);
                p.executeUpdate();
                p.setInt(1, n++);
                p.setCharacterStream(2, new StringReader(s), size);
                p.setBinaryStream(3, new ByteArrayInputStream(b), size);
                p.executeUpdate();
                p.setInt(1, n++);
                p.setAsciiStream(2, new ByteArrayInputStream(b), size);
                // The third row stores the text through an ASCII stream and a null BYTE.
                p.setNull(3, java.sql.Types.LONGVARBINARY);
                p.executeUpdate();
                // n - 3 is the first of the three rows just inserted; for the second size n is 6,
                // so rows 3 to 5 are read.
                ResultSet rs = since(c, "select t, b from tb where n >= ? order by n", n - 3);
                for (int row = 0; row < 3; row++)
                {
                    assertTrue(rs.next());
                    // Row 0 is read by getString, row 1 by character stream and row 2 through its
                    // CLOB; the BYTE column is compared the same way except that row 2 must be
                    // null.
                    assertEquals(s, row == 0 ? rs.getString(1) : row == 1 ? readAll(rs.getCharacterStream(1)) : rs.getClob(1).getSubString(1, size));
                    if (row < 2)
                        assertArrayEquals(b, row == 0 ? rs.getBytes(2) : rs.getBinaryStream(2).readAllBytes());
                    else
                        assertNull(rs.getBytes(2));
                }
            }
        }
        // utf8db checks that TEXT keeps non-ASCII characters in that database's locale.
        try (Connection c = DriverManager.getConnection(url("utf8db"), "informix", "informix"))
        {
            c.createStatement().execute("create table utext (t text)");
            PreparedStatement p = c.prepareStatement("insert into utext values (?)");
            p.setString(1, "Grüße aus Köln");
            p.executeUpdate();
            ResultSet rs = c.createStatement().executeQuery("select t from utext");
            rs.next();
            assertEquals("Grüße aus Köln", rs.getString(1));
        }
    }

    @Test
    void smartLobsThroughLocators() throws Exception
    {
        try (Connection c = connect(""))
        {
            c.createStatement().execute("create table sl (n integer, c clob, b blob)");
            PreparedStatement p = c.prepareStatement("insert into sl values (?, ?, ?)");
            int n = 0;
            // Each size inserts four rows numbered on from n, all expected to hold the same text
            // and bytes.
            for (int size : new int[] { 5, 32000, 70001 })
            {
                String s = text(size);
                byte[] b = s.getBytes(StandardCharsets.US_ASCII);
                Clob clob = c.createClob();
                clob.setString(1, s);
                Blob blob = c.createBlob();
                blob.setBytes(1, b);
                p.setInt(1, n++);
                p.setClob(2, clob);
                p.setBlob(3, blob);
                p.executeUpdate();
                p.setInt(1, n++);
                p.setCharacterStream(2, new StringReader(s), size);
                p.setBinaryStream(3, new ByteArrayInputStream(b), size);
                p.executeUpdate();
                p.setInt(1, n++);
                // Only the number is set anew; the LOB parameters are the ones left from the
                // previous row, and the loop below expects this row to hold the same values.
                p.executeUpdate();
                // An ASCII stream that hands out at most 1000 bytes a read is still read whole.
                p.setInt(1, n++);
                p.setAsciiStream(2, new FilterInputStream(new ByteArrayInputStream(b))
                {
                    @Override
                    public int read(byte[] buf, int off, int len) throws IOException
                    {
                        return super.read(buf, off, Math.min(len, 1000));
                    }
                }, size);
                p.executeUpdate();
                // n - 4 is the first of this pass's four rows; each must give the full length,
                // text and bytes.
                ResultSet rs = since(c, "select c, b from sl where n >= ? order by n", n - 4);
                for (int row = 0; row < 4; row++)
                {
                    assertTrue(rs.next());
                    assertEquals(size, rs.getClob(1).length());
                    assertEquals(s, rs.getClob(1).getSubString(1, size));
                    assertArrayEquals(b, rs.getBlob(2).getBytes(1, size));
                }
            }
            ResultSet rs = c.createStatement().executeQuery("select c, b from sl where n = 0");
            rs.next();
            Clob clob = rs.getClob(1);
            // Row 0 holds abcde: writing XY at position 3 gives abXYe, and truncating to 5 keeps
            // that length.
            clob.setString(3, "XY");
            clob.truncate(5);
            assertEquals(5, clob.length());
            Blob blob = rs.getBlob(2);
            // The bytes abcde become a, 9, c, d, e, then truncating to 4 drops the e.
            blob.setBytes(2, new byte[] { 9 });
            blob.truncate(4);
            // A fresh query shows the locator writes were stored on the server, read here by
            // getString and getBytes.
            rs = c.createStatement().executeQuery("select c, b from sl where n = 0");
            rs.next();
            assertEquals("abXYe", rs.getString(1));
            assertArrayEquals(new byte[] { 'a', 9, 'c', 'd' }, rs.getBytes(2));

            // A BLOB parameter whose stream fails fails the execute.
            p.setBinaryStream(3, new InputStream()
            {
                @Override
                public int read() throws IOException
                {
                    throw new IOException("stream lost");
                }
            }, 10);
            // The IOException's message is carried into the SQLException the execute throws.
            assertEquals("stream lost", assertThrows(SQLException.class, p::executeUpdate).getMessage());
        }
    }

    @Test
    void aLostConnectionFailsTextAndByteReads() throws Exception
    {
        // A separate InformixStandIn on a free port, with one user and the testdb database, so
        // closing it leaves the shared server of the other tests running.
        InformixStandIn lost = InformixStandIn.start(0, "standin", Map.of("informix", "informix"), Map.of("testdb", "en_US.819"));
        try (Connection c = DriverManager.getConnection("jdbc:obvivio:informix://localhost:" + lost.getPort() + ";informixServer=standin;databaseName=testdb", "informix", "informix"))
        {
            c.createStatement().execute("create table tb (t text, b byte)");
            PreparedStatement p = c.prepareStatement("insert into tb values (?, ?)");
            p.setString(1, "text");
            p.setBytes(2, new byte[] { 1, 2 });
            p.executeUpdate();
            ResultSet rs = c.createStatement().executeQuery("select t, b from tb");
            assertTrue(rs.next());
            // The row is fetched before the server closes, yet reading its TEXT value afterwards
            // throws an SQLException and reading its BYTE stream an IOException.
            lost.close();
            assertThrows(SQLException.class, () -> rs.getString(1));
            assertThrows(IOException.class, () -> rs.getBinaryStream(2).read());
        }
    }
}

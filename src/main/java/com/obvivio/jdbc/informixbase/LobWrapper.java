/*
 * Adapts a ClobImplementation to Clob and NClob by subtracting 1 from each JDBC position before
 * delegating. The character and ASCII streams read the whole text into a String first. setString
 * copies the given String into a char array before writing. Search, range streams and writable
 * streams throw SQLFeatureNotSupportedException.
 */
package com.obvivio.jdbc.informixbase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.NClob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The Clob (and NClob) users get, over a ClobImplementation; positions count from 1.
 */
public class LobWrapper implements NClob
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Held by reference, so writes through this wrapper change the same implementation that
     * getLocator returns.
     */
    private ClobImplementation lob;

    public LobWrapper(ClobImplementation lob)
    {
        this.lob = lob;
    }

    public ClobImplementation getLocator()
    {
        return lob;
    }

    public long length() throws SQLException
    {
        return lob.length();
    }

    public String getSubString(long pos, int length) throws SQLException
    {
        char[] buf = new char[length];
        // The String takes only the characters actually read, so a read past the end gives a
        // shorter String.
        return new String(buf, 0, lob.readChars(buf, 0, pos - 1, length));
    }

    public Reader getCharacterStream() throws SQLException
    {
        // Reads the whole text, with its length narrowed to int.
        return new StringReader(getSubString(1, (int) length()));
    }

    public InputStream getAsciiStream() throws SQLException
    {
        // Characters outside US-ASCII become '?' bytes.
        return new ByteArrayInputStream(getSubString(1, (int) length()).getBytes(StandardCharsets.US_ASCII));
    }

    public int setString(long pos, String str) throws SQLException
    {
        // Writes all of str.
        return setString(pos, str, 0, str.length());
    }

    public int setString(long pos, String str, int offset, int len) throws SQLException
    {
        // offset and len pick characters of str: setString(3, "abcdef", 1, 2) writes "bc" at
        // indexes 2 and 3.
        return lob.writeChars(pos - 1, str.toCharArray(), offset, len);
    }

    public void truncate(long len) throws SQLException
    {
        // len is a length, not a position, so it needs no shift.
        lob.truncate(len);
    }

    public void free() throws SQLException
    {
        // free releases the value through the implementation's close.
        lob.close();
    }

    public long position(String searchstr, long start) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public long position(Clob searchstr, long start) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public OutputStream setAsciiStream(long pos) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Writer setCharacterStream(long pos) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public Reader getCharacterStream(long pos, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}

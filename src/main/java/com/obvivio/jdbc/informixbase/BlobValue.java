/*
 * Adapts a BlobImplementation to java.sql.Blob by subtracting 1 from each JDBC position before
 * delegating. Length, truncate and free pass straight through. getBinaryStream reads the whole LOB
 * into memory first. Searching, streams over a range and writable streams throw
 * SQLFeatureNotSupportedException.
 */
package com.obvivio.jdbc.informixbase;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The Blob users get, over a BlobImplementation; positions count from 1.
 */
public class BlobValue implements Blob
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Held by reference, so writes made through this Blob change the same implementation that
     * getLocator hands out.
     */
    private BlobImplementation lob;

    public BlobValue(BlobImplementation lob)
    {
        this.lob = lob;
    }

    public BlobImplementation getLocator()
    {
        return lob;
    }

    public long length() throws SQLException
    {
        return lob.length();
    }

    public byte[] getBytes(long pos, int length) throws SQLException
    {
        byte[] buf = new byte[length];
        // JDBC position 1 is index 0 of the implementation.
        int n = lob.readBytes(buf, 0, pos - 1, length);
        // Returns a shorter array when the LOB ends first: asking for 10 bytes from position 8 of
        // a 10-byte Blob gives 3 bytes.
        return n == length ? buf : java.util.Arrays.copyOf(buf, n);
    }

    public InputStream getBinaryStream() throws SQLException
    {
        // Reads the whole value at once, with its length narrowed to int.
        byte[] b = getBytes(1, (int) length());
        // The stream is told its exact size, which is the array length.
        return new SizedInputStream(new ByteArrayInputStream(b), b.length);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException
    {
        return setBytes(pos, bytes, 0, bytes.length);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int len) throws SQLException
    {
        // Converts the 1-based position to the 0-based index that writeBytes expects.
        return lob.writeBytes(pos - 1, bytes, offset, len);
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

    public long position(byte[] pattern, long start) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public long position(Blob pattern, long start) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public OutputStream setBinaryStream(long pos) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public InputStream getBinaryStream(long pos, long length) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}

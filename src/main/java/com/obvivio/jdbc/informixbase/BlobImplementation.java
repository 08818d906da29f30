/*
 * Keeps a binary LOB's bytes in a private array that a write grows as needed and that truncate
 * shortens or zero-pads. Reads are clamped to the bytes present. The session's error handler is
 * stored for subclasses, and close has nothing to release here.
 */
package com.obvivio.jdbc.informixbase;

import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Binary LOB data held in memory; positions count from 0. Subclasses keep the data elsewhere.
 */
public class BlobImplementation
{
    private static String footprint = "$Revision: #1 $";

    protected ErrorHandler errorHandler;
    /**
     * An empty array, so length is 0 until the first write.
     */
    private byte[] data = new byte[0];

    public BlobImplementation(BaseConnection2 session)
    {
        errorHandler = session.errorHandler;
    }

    public int readBytes(byte[] buf, int offset, long beginIndex, int toRead) throws SQLException
    {
        // Clamps the count to what remains: with 10 bytes, beginIndex 8 and toRead 5, n is min(5,
        // 2) = 2, and at beginIndex 10 it is 0.
        int n = (int) Math.max(0, Math.min(toRead, data.length - beginIndex));
        System.arraycopy(data, (int) beginIndex, buf, offset, n);
        return n;
    }

    public long length() throws SQLException
    {
        return data.length;
    }

    public int writeBytes(long beginIndex, byte[] buf, int offset, int toWrite) throws SQLException
    {
        // Grows the array to end exactly at the write: 3 bytes at index 12 of a 10-byte array give
        // 15 bytes, with bytes 10 and 11 left zero by Arrays.copyOf.
        if (beginIndex + toWrite > data.length)
            data = Arrays.copyOf(data, (int) beginIndex + toWrite);
        System.arraycopy(buf, offset, data, (int) beginIndex, toWrite);
        return toWrite;
    }

    public void truncate(long len) throws SQLException
    {
        // Shortens the data, or pads it with zero bytes when len exceeds the current length.
        data = Arrays.copyOf(data, (int) len);
    }

    public void close() throws SQLException
    {
    }
}

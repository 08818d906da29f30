/*
 * Keeps a character LOB in a StringBuilder that a write grows as needed and that truncate shortens
 * or pads. Reads are clamped to the characters present. The session's error handler is stored for
 * subclasses, and close has nothing to release here.
 */
package com.obvivio.jdbc.informixbase;

import java.sql.SQLException;

/**
 * Character LOB data held in memory; positions count from 0. Subclasses keep the data elsewhere.
 */
public class ClobImplementation
{
    private static String footprint = "$Revision: #1 $";

    protected ErrorHandler errorHandler;
    private StringBuilder data = new StringBuilder();

    public ClobImplementation(BaseConnection2 session)
    {
        errorHandler = session.errorHandler;
    }

    public int readChars(char[] buf, int offset, long beginIndex, int toRead) throws SQLException
    {
        // Clamps the count to the characters left: with length 6, beginIndex 4 and toRead 10, n is
        // 2.
        int n = (int) Math.max(0, Math.min(toRead, data.length() - beginIndex));
        data.getChars((int) beginIndex, (int) beginIndex + n, buf, offset);
        return n;
    }

    public long length() throws SQLException
    {
        return data.length();
    }

    public int writeChars(long beginIndex, char[] buf, int offset, int toWrite) throws SQLException
    {
        data.setLength(Math.max(data.length(), (int) beginIndex + toWrite));
        // Overwrites existing characters in place rather than inserting them.
        for (int i = 0; i < toWrite; i++)
            data.setCharAt((int) beginIndex + i, buf[offset + i]);
        return toWrite;
    }

    public void truncate(long len) throws SQLException
    {
        data.setLength((int) len);
    }

    public void close() throws SQLException
    {
    }
}

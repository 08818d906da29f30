package com.obvivio.jdbc.informixbase;

import java.io.FilterReader;
import java.io.Reader;

/**
 * A character stream that knows how many characters it holds.
 */
public class CharLob extends FilterReader
{
    private static String footprint = "$Revision: #1 $";

    private long length;

    public CharLob(Reader in, long length)
    {
        super(in);
        this.length = length;
    }

    public long getLength()
    {
        return length;
    }
}

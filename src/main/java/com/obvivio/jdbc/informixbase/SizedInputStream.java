package com.obvivio.jdbc.informixbase;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream that knows how many bytes it holds.
 */
public class SizedInputStream extends FilterInputStream
{
    private static String footprint = "$Revision: #1 $";

    private long length;

    public SizedInputStream(InputStream in, long length)
    {
        super(in);
        this.length = length;
    }

    public long getLength()
    {
        return length;
    }
}

package com.obvivio.informixutil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds encoded LOB bytes whose size is not known until they are all written.
 */
public class TempLobBuffer
{
    private static String footprint = "$Revision: #1 $";

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public OutputStream getOutputStream()
    {
        return buffer;
    }

    public InputStream getInputStream()
    {
        return new ByteArrayInputStream(buffer.toByteArray());
    }

    public void release()
    {
        buffer = null;
    }
}

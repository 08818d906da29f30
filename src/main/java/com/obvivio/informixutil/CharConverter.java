package com.obvivio.informixutil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Converts between characters and the bytes of one code page.
 */
public class CharConverter
{
    private static String footprint = "$Revision: #1 $";

    public final Charset charset;

    public CharConverter(Charset charset)
    {
        this.charset = charset;
    }

    /** True when every character takes the same number of bytes. */
    public boolean isFixedWidth()
    {
        return getMaxBytesPerChar() == 1;
    }

    public int getMaxBytesPerChar()
    {
        return (int) Math.ceil(charset.newEncoder().maxBytesPerChar());
    }

    public byte[] toBytes(String s)
    {
        return s.getBytes(charset);
    }

    public String toString(byte[] b, int offset, int length)
    {
        return new String(b, offset, length, charset);
    }

    /** Encodes up to count characters of the reader onto the stream. */
    public void convert(Reader reader, int count, OutputStream out)
            throws IOException
    {
        char[] chars = new char[Math.min(Math.max(count, 0), 8192)];
        int read;
        while (count > 0 && (read = reader.read(chars, 0, Math.min(count, chars.length))) > 0)
        {
            out.write(new String(chars, 0, read).getBytes(charset));
            count -= read;
        }
    }

    /** Encodes up to count ASCII bytes of the stream onto the output. */
    public void convertAscii(InputStream in, int count, OutputStream out)
            throws IOException
    {
        convert(new InputStreamReader(in, StandardCharsets.US_ASCII), count, out);
    }
}

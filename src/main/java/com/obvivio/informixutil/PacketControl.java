/*
 * Reads big-endian numbers and fixed-length strings from a buffered stream, decoding strings with
 * the current converter. Every IOException is rewrapped as an InformixException with code 1003 and
 * the exception's text. setConverter can swap the code page between reads, and later strings are
 * decoded with the new one.
 */
package com.obvivio.informixutil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the session's messages: big-endian numbers and strings in the session's code page.
 */
public class PacketControl
{
    private static String footprint = "$Revision: #1 $";

    private DataInputStream in;
    private CharConverter converter;

    public PacketControl(InputStream in, CharConverter converter)
    {
        // A 32768-byte buffer cuts down socket reads; DataInputStream reads in big-endian order.
        this.in = new DataInputStream(new BufferedInputStream(in, 32768));
        this.converter = converter;
    }

    public void setConverter(CharConverter converter)
    {
        this.converter = converter;
    }

    private static InformixException failed(IOException e)
    {
        // toString keeps the exception's class name as well as its message in the argument.
        return new InformixException(1003, new String[] { e.toString() });
    }

    public short readShort() throws InformixException
    {
        try { return in.readShort(); } catch (IOException e) { throw failed(e); }
    }

    public int readInt() throws InformixException
    {
        try { return in.readInt(); } catch (IOException e) { throw failed(e); }
    }

    public long readLong() throws InformixException
    {
        try { return in.readLong(); } catch (IOException e) { throw failed(e); }
    }

    public long readUnsignedInt() throws InformixException
    {
        // The mask keeps the 32 bits unsigned, e.g. a read of -1 yields 4294967295.
        return readInt() & 0xFFFFFFFFL;
    }

    /** One unsigned byte. */
    public short readTinyInt() throws InformixException
    {
        // Masking gives 0 to 255, e.g. byte 0xFF yields 255 rather than -1.
        return (short) (readByte() & 0xFF);
    }

    public byte readByte() throws InformixException
    {
        try { return in.readByte(); } catch (IOException e) { throw failed(e); }
    }

    /** A length sent as a short. */
    public int readLength() throws InformixException
    {
        // The short is widened to int as a signed value.
        return readShort();
    }

    public String readString(int length) throws InformixException
    {
        byte[] b = new byte[length];
        // readFully blocks until all length bytes arrive; an early end of stream becomes code
        // 1003.
        readBytes(b, 0, length);
        return converter.toString(b, 0, length);
    }

    public void readBytes(byte[] b, int offset, int length) throws InformixException
    {
        try { in.readFully(b, offset, length); } catch (IOException e) { throw failed(e); }
    }

    public void skip(int count) throws InformixException
    {
        // The bytes are consumed through the same buffer into a throwaway array; a count of 0
        // reads nothing.
        readBytes(new byte[count], 0, count);
    }
}

/*
 * Writes big-endian numbers, raw bytes and length-prefixed strings into a 32768-byte buffer over
 * the given stream. Strings are encoded with the current converter, which setConverter may replace
 * between writes. Every IOException becomes an InformixException with code 1003. The caller must
 * call flush to push a finished message out.
 */
package com.obvivio.informixutil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the session's messages: big-endian numbers and strings in the session's code page.
 * Nothing reaches the socket before flush.
 */
public class PacketOutput
{
    private static String footprint = "$Revision: #1 $";

    private DataOutputStream out;
    private CharConverter converter;

    public PacketOutput(OutputStream out, CharConverter converter)
    {
        // Bytes wait in this buffer until flush, or until it fills and the buffered stream writes
        // it on.
        this.out = new DataOutputStream(new BufferedOutputStream(out, 32768));
        this.converter = converter;
    }

    public CharConverter getConverter()
    {
        return converter;
    }

    public void setConverter(CharConverter converter)
    {
        this.converter = converter;
    }

    private static InformixException failed(IOException e)
    {
        // The argument is the exception's message alone, without its class name.
        return new InformixException(1003, new String[] { e.getMessage() });
    }

    public void writeShort(int value) throws InformixException
    {
        // Only the low 16 bits are written, e.g. 70000 (0x11170) goes out as 0x1170.
        try { out.writeShort(value); } catch (IOException e) { throw failed(e); }
    }

    public void writeInt(int value) throws InformixException
    {
        try { out.writeInt(value); } catch (IOException e) { throw failed(e); }
    }

    public void writeLong(long value) throws InformixException
    {
        try { out.writeLong(value); } catch (IOException e) { throw failed(e); }
    }

    public void writeByte(int value) throws InformixException
    {
        // Only the low 8 bits of value are written.
        try { out.writeByte(value); } catch (IOException e) { throw failed(e); }
    }

    public void writeFloat(float value) throws InformixException
    {
        try { out.writeFloat(value); } catch (IOException e) { throw failed(e); }
    }

    public void writeDouble(double value) throws InformixException
    {
        try { out.writeDouble(value); } catch (IOException e) { throw failed(e); }
    }

    public void write(byte[] b, int offset, int length) throws InformixException
    {
        try { out.write(b, offset, length); } catch (IOException e) { throw failed(e); }
    }

    public void writeBytes(byte[] b, int offset, int length) throws InformixException
    {
        write(b, offset, length);
    }

    public void writeFill(byte value, int count) throws InformixException
    {
        // A count of 0 or less writes nothing.
        for (int i = 0; i < count; i++)
            writeByte(value);
    }

    /** Writes the byte length as a short, then the bytes; returns the byte length. */
    public int writeString(String s) throws InformixException
    {
        // The prefix counts encoded bytes, not characters: "é" in UTF-8 is 2 bytes, so 2 is
        // written and returned.
        byte[] b = converter.toBytes(s);
        // Written as a short, so only the low 16 bits of the byte length go out.
        writeShort(b.length);
        write(b, 0, b.length);
        return b.length;
    }

    public void flush() throws InformixException
    {
        // Pushes the buffered bytes through to the underlying stream; a failure here also becomes
        // code 1003.
        try { out.flush(); } catch (IOException e) { throw failed(e); }
    }
}

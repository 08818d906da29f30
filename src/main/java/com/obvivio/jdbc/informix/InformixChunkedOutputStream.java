/*
 * Streams a large object to a PacketOutput as a header followed by length-prefixed chunks of at
 * most 32000 bytes. The header carries the lob handle, the declared length and the chunk size, and
 * goes out once, on the first write or on close, whichever comes first. Both write methods fill a
 * 32000-byte buffer and send each full chunk as an int length followed by its bytes. close sends
 * whatever partial chunk remains, with its real length and a zero pad byte when that length is
 * odd, so buffered bytes reach the sink only through close.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.InformixException;
import com.obvivio.informixutil.PacketOutput;

import java.io.IOException;
import java.io.OutputStream;

public class InformixChunkedOutputStream extends OutputStream
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Holds the pending partial chunk; bufferLength counts its valid bytes and stays below 32000
     * between calls, because a full buffer is sent at once.
     */
    private byte[ ] buffer;
    private int bufferLength;
    private int length;
    private int lobHandle;
    private boolean headerSent;
    PacketOutput packetWriter;

    //////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////////////////////

    InformixChunkedOutputStream(int lobHandle, PacketOutput sink, int length)
    {
        buffer = new byte[32000];
        bufferLength = 0;

        packetWriter = sink;
        this.length = length;
        this.lobHandle = lobHandle;
        headerSent = false;
    }

    //////////////////////////////////////////////////////////////////
    // PUBLIC METHODS
    //////////////////////////////////////////////////////////////////

    private final void writeHeader()
        throws InformixException
    {
        // Called first by both write methods and by close, so the header precedes the first chunk
        // and is sent even for an empty object.
        if( !headerSent )
        {
            packetWriter.writeInt(97);
            packetWriter.writeInt(2);
            packetWriter.writeInt(lobHandle);
            packetWriter.writeShort(length);
            packetWriter.writeInt(32000);

            headerSent = true;
        }
    }

    @Override
    public void write(int singleByte)
        throws IOException
    {
        try
        {
            writeHeader();

            buffer[bufferLength++] = (byte) singleByte;

            if( bufferLength == 32000 )
            {
                packetWriter.writeInt(32000);
                packetWriter.write(buffer, 0, bufferLength);
                bufferLength = 0;
            }
        }
        catch( InformixException e )
        {
            throw e.toIOException();
        }
    }

    @Override
    public void write(byte[ ] bytes, int aStart, int aLength)
        throws IOException
    {
        try
        {
            writeHeader();

            // The buffered chunk is topped up straight from the caller's array, so no extra copy
            // is made. For example, 31000 buffered plus 5000 written sends one chunk and buffers
            // the remaining 4000, and 31000 plus 1000 sends one chunk and buffers nothing.
            if( bufferLength != 0 && aLength + bufferLength >= 32000 )
            {
                packetWriter.writeInt(32000);
                packetWriter.write(buffer, 0, bufferLength);
                packetWriter.write(bytes, aStart, 32000 - bufferLength);
                aStart += 32000 - bufferLength;
                aLength -= 32000 - bufferLength;
                bufferLength = 0;
            }

            // Whole 32000-byte slices go straight from the caller's array; for example 70000 bytes
            // with an empty buffer send two chunks and buffer the remaining 6000.
            while( aLength >= 32000 )
            {
                packetWriter.writeInt(32000);
                packetWriter.write(bytes, aStart, 32000);
                aStart += 32000;
                aLength -= 32000;
            }

            if( aLength > 0 )
            {
                System.arraycopy(bytes, aStart, buffer, bufferLength, aLength);
                bufferLength += aLength;
            }
        }
        catch( InformixException e )
        {
            throw e.toIOException();
        }
    }

    @Override
    public void close()
        throws IOException
    {
        try
        {
            writeHeader();
            if( bufferLength > 0 )
            {
                // The length prefix is the unpadded count, so a 5-byte tail is sent as 5, then
                // five bytes and one zero byte.
                packetWriter.writeInt(bufferLength);
                packetWriter.write(buffer, 0, bufferLength);
                // pad odd-length chunks to an even size
                if( bufferLength % 2 == 1 )
                    packetWriter.writeByte(0);
                // sent once: a second close finds nothing to send
                bufferLength = 0;
            }
        }
        catch( InformixException e )
        {
            throw e.toIOException();
        }
    }
}

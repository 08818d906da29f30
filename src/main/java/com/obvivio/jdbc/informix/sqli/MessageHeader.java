/*
 * Sends smart large object requests over a session. Each request writes a short request code and
 * its operands into the session output, then send wraps them in a packet, flushes, reads the
 * answer and returns the writer's lobValue. Data the server returns is in the writer's lobData,
 * which holds the latest answer, so callers read it before the next request. A descriptor is used
 * in order: open, then seek, read, write, stat or truncate, then close.
 */
package com.obvivio.jdbc.informix.sqli;

import com.obvivio.informixutil.InformixException;
import com.obvivio.informixutil.PacketOutput;

import java.sql.SQLException;

/**
 * The smart large object requests of a session. Each sends one request through the writer and
 * reads its answer; a value the server returns comes in message 94.
 */
public class MessageHeader
{
    private static String footprint = "$Revision: #1 $";

    private PacketOutput output;

    MessageHeader(PacketOutput output)
    {
        this.output = output;
    }

    private static int send(PacketWriter writer) throws SQLException, InformixException
    {
        // Packets, flushes and reads the answer in that order; the answer fills lobValue and
        // lobData.
        writer.writePacket(12);
        writer.flush();
        writer.readResponse();
        return writer.lobValue;
    }

    /** Creates a LOB (90): the server fills the locator and returns a handle to write through. */
    public static int openLob(MessageHeader header, PacketWriter writer, byte[] locator) throws SQLException, InformixException
    {
        header.output.writeShort(90);
        int handle = send(writer);
        // Copies locator.length bytes of the answer into the caller's array, so that array's size
        // sets how much is taken.
        System.arraycopy(writer.lobData, 0, locator, 0, locator.length);
        return handle;
    }

    public static void closeLob(MessageHeader header, PacketWriter writer, int handle) throws SQLException, InformixException
    {
        header.output.writeShort(92);
        header.output.writeInt(handle);
        send(writer);
    }

    /** Opens the LOB of a locator (93) for reading (mode 4) or writing (8). */
    public static int openLargeObject(MessageHeader header, PacketWriter writer, byte[] locator, int mode) throws SQLException, InformixException
    {
        header.output.writeShort(93);
        // Exactly 72 locator bytes are sent, so the locator must be at least 72 bytes long.
        header.output.writeBytes(locator, 0, 72);
        header.output.writeInt(mode);
        return send(writer);
    }

    public static void seekLargeObject(MessageHeader header, PacketWriter writer, int fd, long position) throws SQLException, InformixException
    {
        header.output.writeShort(95);
        header.output.writeInt(fd);
        // The position goes as an 8-byte value.
        header.output.writeLong(position);
        send(writer);
    }

    public static int readLargeObject(MessageHeader header, PacketWriter writer, int fd, byte[] b, int offset, int length) throws SQLException, InformixException
    {
        header.output.writeShort(96);
        header.output.writeInt(fd);
        header.output.writeInt(length);
        int read = send(writer);
        // Copies just the count the server reported, starting at offset in b.
        System.arraycopy(writer.lobData, 0, b, offset, read);
        return read;
    }

    public static int writeLargeObject(MessageHeader header, PacketWriter writer, int fd, byte[] b, int offset, int length) throws SQLException, InformixException
    {
        header.output.writeShort(99);
        header.output.writeInt(fd);
        header.output.writeInt(length);
        header.output.writeBytes(b, offset, length);
        // An odd length gets a zero pad byte: 5 data bytes go as 6, while the length field still
        // says 5.
        if (length % 2 == 1)
            header.output.writeByte(0);
        return send(writer);
    }

    /** The LOB's status block; bytes 8 to 11 hold its length. */
    public static byte[] statLargeObject(MessageHeader header, PacketWriter writer, int fd) throws SQLException, InformixException
    {
        header.output.writeShort(100);
        header.output.writeInt(fd);
        send(writer);
        // The returned array is the writer's lobData field as it stands after this answer.
        return writer.lobData;
    }

    public static void truncateLargeObject(MessageHeader header, PacketWriter writer, int fd, long length) throws SQLException, InformixException
    {
        header.output.writeShort(101);
        header.output.writeInt(fd);
        // The new length goes as an 8-byte value.
        header.output.writeLong(length);
        send(writer);
    }

    public static void closeLargeObject(MessageHeader header, PacketWriter writer, int fd) throws SQLException, InformixException
    {
        header.output.writeShort(102);
        header.output.writeInt(fd);
        send(writer);
    }
}

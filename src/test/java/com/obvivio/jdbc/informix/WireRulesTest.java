/*
 * Checks rules that hold without a server: formatDbdate on a bare InformixImplConnection, the
 * SOCKETSENDBUFFERSIZE property in SocketHelper.configureSocket, and the framing that
 * ChunkedOutputStream and InformixChunkedOutputStream write through a PacketOutput. written
 * produces the bytes, and chunkedStreamsFrameTheirData reads them back field by field as
 * big-endian shorts and ints through DataInputStream.
 */
package com.obvivio.jdbc.informix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.obvivio.informixutil.CharConverter;
import com.obvivio.informixutil.PacketOutput;
import com.obvivio.informixutil.SocketHelper;
import com.obvivio.jdbc.informixbase.DateParts;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.util.Properties;

import org.junit.jupiter.api.Test;

/** The rules the wire code and the connection apply on their own. */
class WireRulesTest
{
    @Test
    void formatDbdateReadsEachShape()
    {
        InformixImplConnection c = new InformixImplConnection();
        Date date = Date.valueOf("2024-03-05");
        // Each shape gives the field order, Y2 or Y4 year digits, and a trailing separator, so
        // DMY2- gives 05-03-24 and Y2DM. gives 24.05.03. MDY4 has no separator and still yields
        // '/'.
        String[][] cases = { { "DMY2-", "05-03-24" }, { "Y4MD-", "2024-03-05" }, { "MDY4", "03/05/2024" }, { "Y2DM.", "24.05.03" } };
        for (String[] shape : cases)
        {
            c.dbdate = shape[0];
            assertEquals(shape[1], c.formatDbdate(date, null));
        }
        c.dbdate = "DMY4/";
        // With DateParts instead of a Date, the result is quoted and its parts stay unpadded, so
        // 2024-3-5 becomes '5/3/2024'.
        assertEquals("'5/3/2024'", c.formatDbdate(null, new DateParts("2024-3-5")));
        c.dbdate = null;
        // With no DBDATE set, the method returns null, so callers must handle null.
        assertEquals(null, c.formatDbdate(date, null));
    }

    @Test
    void socketBufferPropertiesOverrideTheArguments() throws Exception
    {
        Properties p = new Properties();
        Socket untouched = new Socket();
        int defaultSize = untouched.getSendBufferSize();
        Socket s = new Socket();
        // With no property set, the arguments apply, and the send buffer moves away from the
        // default.
        SocketHelper.configureSocket(s, p, 0, 4096);
        assertNotEquals(defaultSize, s.getSendBufferSize());
        // -1 leaves the send buffer at the default even though an argument asks for 4096.
        p.setProperty("SOCKETSENDBUFFERSIZE", "-1");
        s = new Socket();
        SocketHelper.configureSocket(s, p, 0, 4096);
        assertEquals(defaultSize, s.getSendBufferSize());
        p.setProperty("SOCKETSENDBUFFERSIZE", "0");
        Socket fallback = new Socket();
        // 0 falls back to the arguments. The result is compared with a socket set to 4096 directly
        // because the system may adjust the requested size.
        SocketHelper.configureSocket(fallback, p, 0, 4096);
        Socket direct = new Socket();
        direct.setSendBufferSize(4096);
        assertEquals(direct.getSendBufferSize(), fallback.getSendBufferSize());
    }

    /**
     * Writes length bytes in three calls: 100 bytes, then length - 101 bytes, then a single byte.
     * It closes twice, so the framing check also shows that the second close adds nothing.
     * smartLob picks InformixChunkedOutputStream with 7 and the total length.
     */
    private static DataInputStream written(boolean smartLob, int length) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PacketOutput out = new PacketOutput(bytes, new CharConverter(StandardCharsets.ISO_8859_1));
        java.io.OutputStream stream = smartLob ? new InformixChunkedOutputStream(7, out, length) : new ChunkedOutputStream(out);
        byte[] data = new byte[length];
        stream.write(data, 0, 100);
        stream.write(data, 100, length - 101);
        stream.write(0);
        stream.close();
        stream.close();
        out.flush();
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    void chunkedStreamsFrameTheirData() throws Exception
    {
        // 32001 bytes fill the buffer to exactly 32000 before the last single-byte write.
        int[][] framings = { { 70001, 32000, 32000, 6001 }, { 32001, 32000, 1 } };
        for (int[] framing : framings)
        {
            DataInputStream in = written(false, framing[0]);
            for (int i = 1; i < framing.length; i++)
            {
                // Each chunk is the short 39, its length, then its data padded to an even size, so
                // the 6001-byte chunk is followed by one pad byte.
                assertEquals(39, in.readShort());
                assertEquals(framing[i], in.readShort());
                in.skipBytes(framing[i] + framing[i] % 2);
            }
            // The end marker is 39 with length 0, followed by end of stream.
            assertArrayEquals(new short[] { 39, 0 }, new short[] { in.readShort(), in.readShort() });
            assertEquals(-1, in.read());

            in = written(true, framing[0]);
            // The header is the ints 97, 2 and 7, then the low 16 bits of the total length as a
            // short, then the first chunk's length. For 70001 the short holds 70001 - 65536 =
            // 4465.
            assertArrayEquals(new int[] { 97, 2, 7, framing[0] & 0xFFFF, 32000 }, new int[] { in.readInt(), in.readInt(), in.readInt(), in.readShort() & 0xFFFF, in.readInt() });
            for (int i = 1; i < framing.length; i++)
            {
                // Every chunk, including the first whose length is read in the header, is its data
                // padded to an even size, and each later chunk is preceded by an int length; no
                // end marker follows.
                assertEquals(framing[i], in.readInt());
                in.skipBytes(framing[i] + framing[i] % 2);
            }
            assertEquals(-1, in.read());
        }
    }
}

/*
 * Returns a new unconnected Socket whose streams wrap those of the given socket. Reads are printed
 * after they complete and writes before they are passed on, both through trace. The overridden
 * option setters, isClosed and close forward to the real socket.
 */
package com.obvivio.informixutil;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Properties;

/**
 * Wraps a connected socket so that every byte the session sends (">") and receives ("<") is
 * printed in hex on standard error.
 */
public class ProtocolTracer
{
    private static String footprint = "$Revision: #1 $";

    public static Socket wrapSocket(final Socket socket, Properties props)
    {
        return new Socket()
            {
                // Each call wraps the real socket's stream in a new filter.
                public InputStream getInputStream() throws IOException
                {
                    return new FilterInputStream(socket.getInputStream())
                        {
                            public int read() throws IOException
                            {
                                // Single-byte reads go through the array read so they are traced
                                // too; the byte is masked to 0 to 255, and end of stream gives -1.
                                byte[] b = new byte[1];
                                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
                            }

                            public int read(byte[] b, int off, int len) throws IOException
                            {
                                // Traced after the read with the count actually received; at end
                                // of stream n is -1 and trace prints nothing.
                                int n = in.read(b, off, len);
                                trace('<', b, off, n);
                                return n;
                            }
                        };
                }

                public OutputStream getOutputStream() throws IOException
                {
                    return new FilterOutputStream(socket.getOutputStream())
                        {
                            // Array writes are printed before they go on to the real stream,
                            // covering len bytes from off.
                            public void write(byte[] b, int off, int len) throws IOException
                            {
                                trace('>', b, off, len);
                                out.write(b, off, len);
                            }
                        };
                }

                public void setTcpNoDelay(boolean on) throws SocketException { socket.setTcpNoDelay(on); }
                public void setSoLinger(boolean on, int linger) throws SocketException { socket.setSoLinger(on, linger); }
                public void setSendBufferSize(int size) throws SocketException { socket.setSendBufferSize(size); }
                public void setReceiveBufferSize(int size) throws SocketException { socket.setReceiveBufferSize(size); }
                public boolean isClosed() { return socket.isClosed(); }
                public void close() throws IOException { socket.close(); }
            };
    }

    static void trace(char direction, byte[] b, int off, int len)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++)
        {
            // Each 16 bytes start a new row with the direction and the offset in hex: 20 bytes
            // sent give "> 0000:" with 16 bytes, then "> 0010:" with the last 4.
            if (i % 16 == 0)
                sb.append(i == 0 ? "" : "\n").append(direction).append(String.format(" %04x:", i));
            // Formatter prints a negative byte as its unsigned form, so -1 shows as ff.
            sb.append(String.format(" %02x", b[off + i]));
        }
        // Nothing is printed for a length of 0 or less.
        if (len > 0)
            System.err.println(sb);
    }
}

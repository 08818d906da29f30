/*
 * Holds one socket session: a writer and a reader over the socket's streams, the request helper
 * that writes through that same writer, and the owning connection's error handler. Both sides
 * start with the connection's charset context, and setCodePage later switches them together. Date
 * formatting is passed on to the connection.
 */
package com.obvivio.jdbc.informix.sqli;

import com.obvivio.informixutil.CharConverter;
import com.obvivio.informixutil.PacketControl;
import com.obvivio.informixutil.PacketOutput;
import com.obvivio.jdbc.informix.InformixImplConnection;
import com.obvivio.jdbc.informixbase.DateParts;
import com.obvivio.jdbc.informixbase.ErrorHandler;
import com.obvivio.jdbc.informixbase.LobManager;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.SQLException;
import java.util.Properties;

/**
 * One socket session with the server: its reader and writer, its code page and collation, and the
 * connection it belongs to.
 */
public class ExecutionContext
{
    private static String footprint = "$Revision: #1 $";

    private Socket socket;
    private PacketOutput output;
    private PacketControl control;
    private MessageHeader header;
    public InformixImplConnection connection;
    public String collation;
    public Charset charset;
    public ErrorHandler errorHandler;
    public LobManager lobManager;

    public ExecutionContext(Socket socket, InformixImplConnection connection, Properties sessionOptions)
            throws SQLException
    {
        this.socket = socket;
        this.connection = connection;
        // Taken from the connection so session and connection report errors the same way.
        errorHandler = connection.errorHandler;
        lobManager = new LobManager(this);
        // Reader and writer share this one converter until setCodePage replaces it.
        CharConverter converter = new CharConverter(connection.baseConnection.getCharsetContext());
        try
        {
            output = new PacketOutput(socket.getOutputStream(), converter);
            control = new PacketControl(socket.getInputStream(), converter);
        }
        catch (IOException e)
        {
            // A failure to get either stream is converted, so the constructor throws only
            // SQLException.
            throw errorHandler.convert(e);
        }
        // The request helper writes into this same output, so requests share its buffer and flush.
        header = new MessageHeader(output);
    }

    /**
     * Both sides switch at once so later strings encode and decode alike; the charset field stays
     * null until this is first called.
     */
    public void setCodePage(CharConverter converter)
    {
        charset = converter.charset;
        output.setConverter(converter);
        control.setConverter(converter);
    }

    public void close() throws SQLException
    {
        try
        {
            // Only the socket is closed; buffered output is not flushed first.
            socket.close();
        }
        catch (IOException e)
        {
            throw errorHandler.convert(e);
        }
    }

    public InformixImplConnection getConnection() { return connection; }
    public PacketOutput getOutput() { return output; }
    public PacketControl getControl() { return control; }
    public MessageHeader getMessageHeader() { return header; }

    /** Dates are formatted by the connection's DBDATE. */
    public ExecutionContext getDateConverter() { return this; }

    public String formatDate(Date date, DateParts parts)
    {
        // Passed on to the connection, which owns the date format.
        return connection.formatDbdate(date, parts);
    }
}

/*
 * Reads a TEXT value's stream to its end, decodes the bytes with the converter of the context's
 * output, and writes the characters into a new in-memory ClobImplementation wrapped in a
 * LobWrapper. NClob requests take the same path. An I/O failure becomes an InformixException with
 * code 1003, which ErrorHandler treats as a lost connection with SQLState 08006.
 */
package com.obvivio.jdbc.informixbase;

import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informix.sqli.ExecutionContext;

import java.io.IOException;
import java.io.InputStream;
import java.sql.NClob;
import java.sql.SQLException;

/**
 * Makes the Clob of a TEXT value from its bytes in the session's code page.
 */
public class LobManager
{
    private static String footprint = "$Revision: #1 $";

    private ExecutionContext context;

    public LobManager(ExecutionContext context)
    {
        this.context = context;
    }

    public NClob createClob(InputStream in) throws SQLException, InformixException
    {
        try
        {
            // The whole value is held in memory before decoding.
            byte[] b = in.readAllBytes();
            char[] text = context.getOutput().getConverter().toString(b, 0, b.length).toCharArray();
            ClobImplementation lob = new ClobImplementation(context.connection);
            // Writing from index 0 into the empty implementation makes its length the decoded
            // length.
            lob.writeChars(0, text, 0, text.length);
            return new LobWrapper(lob);
        }
        catch (IOException e)
        {
            // Code 1003 carries the I/O message as its argument.
            throw new InformixException(1003, new String[] { e.getMessage() });
        }
    }

    public NClob createNClob(InputStream in) throws SQLException, InformixException
    {
        return createClob(in);
    }
}

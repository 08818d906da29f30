/*
 * Sends the login request and reads the server's reply through the inherited readResponse, which
 * passes the one extra message, 16, to readMessage here. The reply's values are kept in fields for
 * the getters. No executor is passed up, so statement types and update counts in answers are not
 * forwarded. finish drops the options that hold the password.
 */
package com.obvivio.jdbc.informix.sqli;

import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informix.InformixImplConnection;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The login request (1): user, password, server, database, DBDATE, locale and flags go up; the
 * server's version, logging mode, attributes and capabilities come back (16). A retry leaves the
 * database out of the request and opens it afterwards with a DATABASE statement.
 */
public class SqliLogin extends PacketWriter
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Set before login to send an empty database and open it afterwards; it also sets bit 2 of the
     * flag word.
     */
    public boolean retry;
    private String user, server, database, dbdate, collation;
    private Properties loginOptions;
    private InformixImplConnection connection;
    /**
     * Stays empty, like the fields below stay false or 0, until a message 16 arrives.
     */
    private String serverVersion = "";
    private String serverOutput = "";
    private boolean logged, ansi;
    private int attributes, capabilities;

    public SqliLogin(ExecutionContext session, String user, String server, String database, Properties loginOptions, String dbdate, String collation, InformixImplConnection connection)
    {
        super(session, null);
        this.user = user;
        this.server = server;
        this.database = database;
        this.loginOptions = loginOptions;
        this.dbdate = dbdate;
        this.collation = collation;
        this.connection = connection;
    }

    public void login() throws SQLException
    {
        try
        {
            writePacket(1);
            // The fields go in this order; a null one is written as an empty string.
            String[] fields = { user, loginOptions.getProperty("PASSWORD"), server, retry ? "" : database, dbdate, collation };
            for (String field : fields)
                output.writeString(field == null ? "" : field);
            // Bit 1 is delimited identifiers and bit 2 is a retry, so a retry with delimited
            // identifiers sends 3.
            output.writeShort((connection.delimitedIdentifiers ? 1 : 0) | (retry ? 2 : 0));
            writePacket(12);
            flush();
            readResponse();
        }
        catch (InformixException e)
        {
            throw toSQL(e);
        }
        // Reached only when the login answer ended without error; the database is then opened as
        // an immediate statement (message 7).
        if (retry && database.length() > 0)
            executeImmediate("database " + database);
    }

    @Override
    protected void readMessage(short code) throws InformixException
    {
        // Any other code goes to the base method, which throws, so the reads below run only for
        // 16.
        if (code != 16)
            super.readMessage(code);
        serverVersion = readText();
        serverOutput = readText();
        logged = reader.readShort() == 1;
        ansi = reader.readShort() == 1;
        attributes = reader.readInt();
        capabilities = reader.readInt();
    }

    public String getServerVersion() { return serverVersion; }
    public String getServerOutput() { return serverOutput; }
    public boolean isLogged() { return logged; }
    public boolean isAnsi() { return ansi; }
    public int getAttributes() { return attributes; }
    public int getCapabilities() { return capabilities; }

    /** The login is done: the password is no longer held. */
    public void finish()
    {
        // Call only after login, which reads the password from these options; because it replaces
        // the inherited finish, no run request is sent.
        loginOptions = null;
    }
}

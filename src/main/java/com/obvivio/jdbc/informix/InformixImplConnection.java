/*
 * Implements an Informix connection over SQLI on top of BaseConnection2. connect reads the
 * properties and opens a socket-backed ExecutionContext through openSession. It logs in with
 * SqliLogin, retrying once on two server error codes, then records the server attributes and
 * either loads collation and version or only parses the login version text. The session and the
 * PacketWriter sqlCommand it leaves behind are shared by the transaction, isolation and
 * database-switch methods, so connect must succeed before those are called. formatDbdate renders
 * dates in the connection's DBDATE field order.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.CodePageMapper;
import com.obvivio.informixutil.InformixException;
import com.obvivio.informixutil.SocketHelper;
import com.obvivio.jdbc.extensions.DDBulkLoad;
import com.obvivio.jdbc.informix.sqli.ExecutionContext;
import com.obvivio.jdbc.informix.sqli.PacketWriter;
import com.obvivio.jdbc.informix.sqli.SqliLogin;
import com.obvivio.jdbc.informix.sqli.SqliQuery;
import com.obvivio.jdbc.informixbase.BaseConnection2;
import com.obvivio.jdbc.informixbase.ColumnValue;
import com.obvivio.jdbc.informixbase.ConnectionInfo;
import com.obvivio.jdbc.informixbase.DateParts;
import com.obvivio.jdbc.informixbase.InformixBulkLoad;
import com.obvivio.jdbc.informixbase.PropertyDefinitions;
import com.obvivio.jdbc.informixbase.ResultFactory;
import com.obvivio.jdbc.informixbase.StatementFactory;

import java.net.Socket;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;

public class InformixImplConnection
        extends BaseConnection2
{
    private static String footprint = "$Revision: #2 $";

    /**
     * The current protocol session; a login retry replaces it and closeSession closes it.
     */
    ExecutionContext session;
    public boolean autoCommit = true;
    /**
     * Static, so it is shared by every connection; nextId reads and increments it under a class
     * lock.
     */
    private static int counter = 1;
    /**
     * Created only after a successful login and set to null again by closeSession, so commit,
     * rollback, isolation and database changes need a connected instance.
     */
    private PacketWriter sqlCommand = null;
    private String           host;
    private int              port;
    private String           server;
    public  String           database;
    /**
     * Set by loadSettings so the server version is queried at most once per connection, even
     * across setDatabase calls.
     */
    private boolean          versionLoaded = false;
    public  String           user;
    /**
     * Marks that isDbaUser has run; isDba holds a real answer only once this is true.
     */
    private boolean roleChecked;
    private boolean isDba;
    public String            dbdate;
    public boolean           delimitedIdentifiers;
    String serverOutput = "";

    /**
     * Version text from the login, which queryServerVersion may replace; parseServerVersion splits
     * it into versionMajor, versionMinor and versionNumber.
     */
    String serverVersion = "";
    public boolean logged;
    public boolean ansi;
    public int versionMajor;
    public int versionMinor;
    public int versionNumber;
    String codePage;
    public int fetchBufferSize;
    /**
     * Null until connect has logged in; getConnectionInfo and createStatementFactory return or
     * pass it unchanged.
     */
    ServerInfo               connectionInfo = null;

    /**
     * Register the valid connection properties.
     * Each call gives the property name, its description, its default value,
     * the allowed values (or null) and whether the property is required.
     */
    @Override
    protected void defineProperties(PropertyDefinitions d) 
    {
        d.defineProperty("serverName",       "Database Server Host Name",    "", null, false);
        d.defineProperty("portNumber",       "Database Server Port Number",  "", null, false);
        d.defineProperty("user",             "Login ID",                     "", null, true);
        d.defineProperty("password",         "Login Password",               "", null, true);
        d.defineProperty("informixServer",   "Informix Server Name",         "", null, true);
        d.defineProperty("databaseName",     "Database Name",                "", null, false);
        d.defineProperty("codePageOverride", "Code Page Override",           "", null, false);
        // dbdate defaults to Y4MD- and is limited to these formats: D, M and Y2 or Y4 in some
        // order, optionally followed by a separator, which is the shape formatDbdate parses.
        d.defineProperty("dbdate",           "DBDATE Environment Variable",
                "Y4MD-",
                new String[] {"", "DMY2", "DMY2-", "DMY2.", "DMY2/", "DMY4", "DMY4-", "DMY4.", "DMY4/",
                "MDY2", "MDY2-", "MDY2.", "MDY2/", "MDY4", "MDY4-", "MDY4.", "MDY4/",
                "Y4DM", "Y4DM-",  "Y4DM.", "Y4DM/", "Y4MD", "Y4MD-", "Y4MD.", "Y4MD/",
                "Y2DM", "Y2DM-",  "Y2DM.", "Y2DM/", "Y2MD", "Y2MD-", "Y2MD.", "Y2MD/"},
                false);

        d.defineProperty("useDelimitedIdentifier",
                "Use Delimited Identifier",     "true", null, false);
        d.defineProperty("fetchBufferSize",
                "Fetch Buffer Size",            "4096", null, false);
    }

    @Override
    public ConnectionInfo getConnectionInfo()
            throws SQLException
    {
        return connectionInfo;
    }

    /**
     * Connection factory for Bulk Load objects.
     * @return DDBulkLoad   A DDBulkLoad instance.
     * @exception SQLException
     */
    @Override
    public DDBulkLoad getBulkLoad()
            throws SQLException
    {
        // Each call builds a new InformixBulkLoad over the base connection.
        return new InformixBulkLoad(super.baseConnection);
    }

    @Override
    public StatementFactory createStatementFactory()
            throws SQLException
    {
        return new InformixStatementFactory(this, connectionInfo);
    }

    public ExecutionContext getSession() { return session; }

    /**
     * Connect using the connection properties.
     */
    @Override
    public void connect()
            throws SQLException
    {
        host = super.connectProperties.getProperty("serverName");
        server  = super.connectProperties.getProperty("informixServer");
        database = super.connectProperties.getProperty("databaseName");
        if (super.connectProperties.hasUser())
            user = super.connectProperties.getUser();
        else
            user = null;

        dbdate = super.connectProperties.getProperty("dbdate");
        // Any value other than true, ignoring case, turns delimited identifiers off.
        delimitedIdentifiers = new Boolean(super.connectProperties.getProperty("useDelimitedIdentifier")).booleanValue();
        String p = super.connectProperties.getProperty("portNumber");

        // A missing or empty port fails with MISSING_PORT_NUMBER; a non-numeric one makes parseInt
        // throw NumberFormatException.
        if (p == null || p.length() == 0)
            throw super.errorHandler.createException(InformixLocalMessages.MISSING_PORT_NUMBER);
        port = Integer.parseInt(p);

        codePage = super.connectProperties.getProperty("codePageOverride");
        // The value is narrowed to a short before it is stored; the default of 4096 is unchanged
        // by this.
        fetchBufferSize = new Integer(super.connectProperties.getProperty("fetchBufferSize")).shortValue();

        if (server.length() == 0)
        {
            throw super.errorHandler.createException(InformixLocalMessages.MISSING_SERVER_NAME);
        }
        if (user.length() == 0)
        {
            throw super.errorHandler.createException(InformixLocalMessages.MISSING_USER_NAME);
        }
        // The first login sends no collation and passes this connection to SqliLogin.
        session = openSession();
        SqliLogin sqliLogin;
        try
        {
            sqliLogin = new SqliLogin(session, user, server, database, super.loginOptions, dbdate, null, this);
            sqliLogin.login();
        }
        catch (SQLException ex)
        {
            // On error -23197 the session is closed and the status reset. The database's collation
            // is then read through a separate sysmaster session, and the login is repeated on a
            // fresh socket with that collation.
            if (ex.getErrorCode() == -23197)
            {
                session.close();

                super.baseConnection.status.reset(2);

                String collation = lookupCollation(database);

                session = openSession();

                sqliLogin = new SqliLogin(session, user, server, database, super.loginOptions, dbdate, collation, this);
                sqliLogin.login();
            }
            else if (ex.getErrorCode() == -354)
            {
                session.close();

                super.baseConnection.status.reset(2);

                session = openSession();

                sqliLogin = new SqliLogin(session, user, server, database, super.loginOptions, dbdate, null, this);
                sqliLogin.retry = true;
                sqliLogin.login();
            }
            else
                throw ex;
        }
        serverOutput = sqliLogin.getServerOutput();
        serverVersion = sqliLogin.getServerVersion();
        logged = sqliLogin.isLogged();
        ansi = sqliLogin.isAnsi();
        sqliLogin.finish();

        // begin, commit, rollback, set isolation and database switch statements all go through
        // this writer on the logged-in session.
        sqlCommand = new PacketWriter(session, null);
        ServerInfo serverInfo = new ServerInfo();
        serverInfo.attributes = sqliLogin.getAttributes();
        serverInfo.capabilities = sqliLogin.getCapabilities();
        connectionInfo = serverInfo;
        
        // With a database name, collation and version are queried from the server. Without one,
        // only the login version text is parsed and the code page stays the ASCII one set by
        // openSession.
        if (database.length() > 0)
            loadSettings();
        else
            parseServerVersion();
    }

    private final ExecutionContext openSession()
            throws SQLException
    {
        // Each call opens a new socket; any failure becomes an SQLException with code 6001 and
        // state 08001 that carries the cause's message.
        Socket socket = null;
        Properties properties = super.connectProperties.getProperties();
        try
        {
            socket = SocketHelper.createSocket(
                    host,
                    port,
                    properties);
        }
        catch (Exception ex)
        {
            throw super.errorHandler.createException(
                    6001,
                    new String[] {ex.getMessage()}, "08001");
        }
        // Both fallbacks are 0, so buffer sizes come only from the connection properties.
        SocketHelper.configureSocket(socket, properties, 0, 0);
        ExecutionContext context = new ExecutionContext(socket, this, super.connectProperties.getSessionOptions());
        try
        {
            // ASCII is used until setCollation sets the real code page; a failed lookup is ignored
            // and the context is still returned.
            context.setCodePage(CodePageMapper.lookup("ASCII", super.baseConnection.getCharsetContext()));
        }
        catch (Exception ex) { }
        return context;
    }

    // Doubles single quotes so the value can be embedded in an SQL string literal.
    private static String quoteLiteral(String value)
    {
        // Example: O'Neil becomes O''Neil, and null stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Logs in to sysmaster on its own session and reads dbs_collate for the given database from
     * sysdbslocale. It returns the trimmed value, or null when there is no result set or the
     * column is null.
     */
    private final String lookupCollation(String database)
        throws SQLException
    {
        String collation = null;

        ExecutionContext newSession = openSession();
        SqliLogin sqliLogin = new SqliLogin(newSession, user, server, "sysmaster", super.loginOptions, dbdate, null, this);
        try
        {
            sqliLogin.login();

            // The name is quoted so an embedded apostrophe stays inside the literal.
            SqliQuery sqliQuery = new SqliQuery(newSession, null, "SELECT dbs_collate FROM sysdbslocale WHERE dbs_dbsname = '" + quoteLiteral(database) + "'", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            sqliQuery.execute();

            if (sqliQuery.hasResultSet())
            {
                sqliQuery.next();

                String value = (String) ((ColumnValue) sqliQuery.currentRow.getColumn(1)).value;

                if (value != null)
                    collation = value.trim();
            }
            sqliQuery.close();

            PacketWriter packetWriter = new PacketWriter(newSession, null);
            packetWriter.release();
        }
        catch (InformixException ex)
        {
            // An InformixException is converted with state 08001; an SQLException from the login
            // passes through unchanged.
            throw newSession.errorHandler.createException(ex, "08001");
        }
        finally
        {
            // The sysmaster session is closed on failure too.
            newSession.close();
        }
        return collation;
    }

    protected boolean isDbaUser()
    {
        // The lookup runs once per connection. Its answer is cached for later calls, including
        // false when the query threw an SQLException.
        if (roleChecked)
            return isDba;
        roleChecked = true;
        isDba = false;

        try
        {
            // The query goes through a Statement from the base connection rather than directly on
            // the session.
            Statement st = super.baseConnection.createStatement();
            StringBuilder sb = new StringBuilder();
            sb.append("select 1 from sysusers where username = '");
            sb.append(quoteLiteral(user));
            sb.append("' and usertype = 'D'");
            ResultSet rs = st.executeQuery(sb.toString());
            if (rs.next())
                isDba = true;
            rs.close();
            st.close();
        }
        catch (SQLException ex)
        {
        }

        return isDba;
    }

    public void loadSettings()
            throws SQLException
    {
        // Collation is reloaded on every call, for example after setDatabase, but the version is
        // queried only the first time.
        setCollation();
        if (!versionLoaded)
        {
            queryServerVersion();
            versionLoaded = true;
        }
    }

    private final void parseServerVersion()
    {
        // Text before the first dot is the major number and text between the first and second dots
        // is the minor number; a part that fails to parse becomes 0. Example: 12.10.FC14 gives
        // major 12, minor 10 and versionNumber 12010.
        int j = serverVersion.indexOf('.');
        int k = serverVersion.indexOf('.', j + 1);

        try
        {
            versionMajor = Integer.parseInt(serverVersion.substring(0, j));
        }
        catch (Exception ex)
        {
            versionMajor = 0;
        }
        try
        {
            versionMinor = Integer.parseInt(serverVersion.substring(j + 1, k));
        }
        catch (Exception ex)
        {
            versionMinor = 0;
        }
        versionNumber = versionMajor * 1000 + versionMinor;

        // connectionInfo must already be set, which connect does before it calls this.
        connectionInfo.majorVersion = new Integer(versionMajor);
        connectionInfo.minorVersion = new Integer(versionMinor);
        connectionInfo.version = serverVersion;
    }

    private final void queryServerVersion()
            throws SQLException
    {
        // Dots separate the DBINFO major, minor and os parts, so the first two dot-separated
        // fields are the numbers parseServerVersion reads.
        String stmt = "SELECT FIRST 1 DBINFO( 'version', 'major' ) || '.' || DBINFO( 'version', 'minor' )  || '.' || DBINFO( 'version', 'os' ) || DBINFO( 'version', 'level' ) FROM informix.systables";

        try
        {
            SqliQuery sqliQuery = new SqliQuery(session, null, stmt, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

            sqliQuery.execute();

            if (sqliQuery.hasResultSet())
            {
                sqliQuery.next();
                serverVersion = (String) ((ColumnValue) sqliQuery.currentRow.getColumn(1)).value;
            }
            sqliQuery.close();
        }
        catch (InformixException ex) {}
        parseServerVersion();
    }


    public void setCollation()
            throws SQLException
    {
        String collation = "";
        try
        {
            // A non-empty codePageOverride is used as the collation and the server query is
            // skipped.
            if (codePage != null && codePage.length() > 0)
            {
                collation = codePage;
            }
            else
            {
                // From the site column of the GL_COLLATE row, the first six characters are dropped
                // and the rest is trimmed.
                SqliQuery sqliQuery =
                        new SqliQuery(session, null, "select site from informix.systables where tabname = ' GL_COLLATE'", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

                sqliQuery.execute();
                if (sqliQuery.hasResultSet())
                {
                    sqliQuery.next();
                    String value = (String) ((ColumnValue) sqliQuery.currentRow.getColumn(1)).value;
                    if (value != null)
                        collation = value.substring(6).trim();
                }
                sqliQuery.close();
            }
            // If no row is found, the collation stays empty and is still passed to
            // CodePageMapper.lookup; charset is cleared before the new code page is set.
            session.collation = collation;
            session.charset = null;
            session.setCodePage(CodePageMapper.lookup(collation, super.baseConnection.getCharsetContext()));
        }
        catch (InformixException ex)
        {
            throw session.errorHandler.createException(ex, "08001");
        }
    }

    @Override
    public void closeSession()
    {
        // Releases the command writer and then closes the session even if the release failed;
        // every error is swallowed, so closing never throws.
        try
        {
            if (sqlCommand != null)
            {
                sqlCommand.release();
                sqlCommand = null;
            }
        }
        catch (Exception ex) {}
        finally
        {
            try
            {
                if (session != null)
                    session.close();
            }
            catch (Exception ex) {}
        }
    }


    @Override
    protected ResultFactory createResultFactory(int type, int concurrency)
            throws SQLException
    {
        // Each factory runs on the shared session with the requested result set type and
        // concurrency.
        return new InformixStatementExecutor(this, session, type, concurrency);
    }

    @Override
    protected void setAutoCommitOff()
            throws SQLException
    {
        // In a logged database a transaction is begun here and again after every commit and
        // rollback, so one stays open while auto-commit is off.
        if (logged)
            sqlCommand.beginWork();
        autoCommit = false;
    }

    @Override
    protected void commit()
            throws SQLException
    {
        sqlCommand.commitWork();
        if (logged)
            sqlCommand.beginWork();
    }

    @Override
    protected void rollback()
            throws SQLException
    {
        sqlCommand.rollbackWork();
        if (logged)
            sqlCommand.beginWork();
    }

    @Override
    protected void setAutoCommitOn()
            throws SQLException
    {
        // Commits any open work before switching auto-commit on, and does not begin a new
        // transaction.
        sqlCommand.commitWork();
        autoCommit = true;
    }

    @Override
    protected String getDatabaseName()
            throws SQLException
    {
        return database;
    }

    @Override
    protected void setDatabase(String name)
            throws SQLException
    {
        // The name is appended to the statement as given; after the switch, loadSettings reloads
        // the collation for the new database.
        sqlCommand.executeImmediate("database " + name);
        database = name;
        loadSettings();
    }

    @Override
    protected int getDefaultIsolation()
            throws SQLException
    {
        return Connection.TRANSACTION_READ_COMMITTED;
    }

    @Override
    protected void setIsolationLevel(int level)
            throws SQLException
    {
        String stmt = "set isolation to ";
        // SERIALIZABLE and REPEATABLE_READ both map to repeatable read.
        switch (level)
        {
            case Connection.TRANSACTION_READ_UNCOMMITTED :
                stmt = stmt + "dirty read";
                break;

            case Connection.TRANSACTION_READ_COMMITTED :
                stmt = stmt + "committed read";
                break;

            case Connection.TRANSACTION_SERIALIZABLE :
                stmt = stmt + "repeatable read";
                break;

            case Connection.TRANSACTION_REPEATABLE_READ :
                stmt = stmt + "repeatable read";
                break;
        }
        sqlCommand.executeImmediate(stmt);
    }


    public int nextId()
    {
        // The lock is on the class because counter is static and shared by all connections; ids
        // start at 1.
        synchronized (InformixImplConnection.class)
        {
            return counter++;
        }
    }

    @Override
    protected String[] getAggregateFunctions()
    {
        // A new array is built on each call, so a caller may change it freely.
        return new String[] {
            "avg", "min", "max", "sum", "unique", "range", "stdev", "variance", "count"
        };
    }

    @Override
    protected boolean supportsRange()
    {
        return true;
    }

    /**
     * Convert a Date or Date parts string into DBDATE format.
     * If date parameter is null, format using the date parts.
     */
    public final String formatDbdate(Date date,
                              DateParts dateParts)
    {
        // Without a DBDATE format there is no field order to follow, so null is returned.
        if (dbdate == null)
            return null;

        char separator;
        // A five-character format ends with its separator, as Y4MD- uses '-'; a four-character one
        // such as DMY4 uses '/'.
        if (dbdate.length() == 5)
            separator = dbdate.charAt(4);
        else
            separator = '/';

        Calendar calendar = null;

        StringBuilder sb = new StringBuilder();
        
        // A Date is read through a calendar. When there is no Date, the parts are wrapped in
        // single quotes as an SQL literal.
        if (date != null)
        {
            calendar = new GregorianCalendar();
            calendar.setTime(date);
        }
        else
        {
            sb.append('\'');
        }

        // i walks the format, and a Y also consumes the digit after it, so Y4MD visits Y at 0, M
        // at 2 and D at 3.
        for (int i = 0; i < 4; i++)
        {
            switch (dbdate.charAt(i))
            {
            case 'M':
            case 'm':
                if (calendar != null)
                {
                    // Add 1 because month values are 0 based.
                    String month = Integer.toString(calendar.get(Calendar.MONTH) + 1);
                    // Pad month with 0 to make sure it is two digits
                    if (month.length() == 1)
                        month = "0" + month;
                    sb.append(month);
                }
                else
                {
                    // Parts from DateParts are appended as given, without padding.
                    sb.append(dateParts.getMonth());
                }
                break;

            case 'D':
            case 'd':
                if (calendar != null)
                {
                    String d = Integer.toString(calendar.get(Calendar.DATE));
                    if (d.length() == 1)
                        d = "0" + d;
                    sb.append(d);
                }
                else
                {
                    sb.append(dateParts.getDay());
                }
                break;

            case 'Y':
            case 'y':
                String year = null;
                if (calendar != null)
                {
                    year = String.valueOf(calendar.get(Calendar.YEAR));
                }
                else
                {
                    year = dateParts.getYear();
                }
                // Y2 keeps the year without its first two characters, so 1999 becomes 99.
                if (dbdate.charAt(++i) == '2')
                    year = year.substring(2);
                sb.append(year);
                break;
            }
            // Separators go only between fields; after a Y the index is already past its digit, so
            // none follows the last field.
            if (i < 3)
                sb.append(separator);
        }
        // Closes the quote opened for the date-parts case.
        if (calendar == null)
            sb.append('\'');
        return sb.toString();
    }

}

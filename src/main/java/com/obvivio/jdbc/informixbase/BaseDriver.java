/*
 * Accepts URLs that start with jdbc:obvivio:informix:, merges the URL's settings with the caller's
 * Properties, and opens an InformixImplConnection with the result. connect and getPropertyInfo
 * both go through parse. Values from info are applied last, so they replace URL values of the same
 * name. registerDriver and installDriver both hand a driver to DriverManager, and installDriver
 * also prints a line to standard output.
 */
package com.obvivio.jdbc.informixbase;

import com.obvivio.jdbc.informix.InformixImplConnection;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The java.sql.Driver for URLs jdbc:obvivio:informix://host:port;name=value;... where host and
 * port give serverName and portNumber.
 */
public class BaseDriver implements Driver
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Only URLs that begin with this text are accepted, and parse cuts off exactly this many
     * characters before splitting the rest.
     */
    static final String PREFIX = "jdbc:obvivio:informix:";
    static final String NAME = "Obvivio Informix JDBC Driver";

    public static void registerDriver(Driver driver)
    {
        try
        {
            DriverManager.registerDriver(driver);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public static void installDriver(Driver driver)
            throws SQLException
    {
        DriverManager.registerDriver(driver);
        System.out.println(NAME + " " + driver.getMajorVersion() + "." + driver.getMinorVersion() + " installed.");
    }

    public boolean acceptsURL(String url)
    {
        return url != null && url.startsWith(PREFIX);
    }

    /** The URL's settings, then info's, in one Properties. */
    static Properties parse(String url, Properties info)
    {
        Properties p = new Properties();
        String[] parts = url.substring(PREFIX.length()).split(";");
        if (parts[0].startsWith("//"))
        {
            String address = parts[0].substring(2);
            // Because lastIndexOf is used, the port is whatever follows the last colon; with no
            // colon the whole text becomes serverName and no portNumber is set.
            int colon = address.lastIndexOf(':');
            p.setProperty("serverName", colon < 0 ? address : address.substring(0, colon));
            if (colon >= 0)
                p.setProperty("portNumber", address.substring(colon + 1));
        }
        for (int i = 1; i < parts.length; i++)
        {
            int eq = parts[i].indexOf('=');
            // eq > 0 skips parts that have no '=' and parts that start with '=', since neither has
            // a name.
            if (eq > 0)
                p.setProperty(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
        }
        if (info != null)
            p.putAll(info);
        return p;
    }

    public Connection connect(String url, Properties info)
            throws SQLException
    {
        // Returning null instead of throwing lets DriverManager go on to try other registered
        // drivers.
        if (!acceptsURL(url))
            return null;
        BaseConnection2 connection = new InformixImplConnection();
        connection.open(parse(url, info));
        return connection.baseConnection;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
    {
        PropertyDefinitions definitions = new PropertyDefinitions();
        BaseConnection2 connection = new InformixImplConnection();
        connection.defineProperties(definitions);
        // A URL this driver does not accept is replaced by the bare prefix, so only info supplies
        // values.
        definitions.setValues(parse(acceptsURL(url) ? url : PREFIX, info));
        return definitions.getPropertyInfo();
    }

    public int getMajorVersion() { return 1; }
    public int getMinorVersion() { return 0; }
    public boolean jdbcCompliant() { return false; }
    public Logger getParentLogger() throws SQLFeatureNotSupportedException { throw new SQLFeatureNotSupportedException(); }
}

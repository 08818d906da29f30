/*
 * Shares one server among all subclasses: startServer starts it only once because the field is
 * static, and url and connect build connections to the port it reports. url and connect therefore
 * need startServer to have run first.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.standin.InformixStandIn;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;

/** Starts one stand-in server for the driver's tests and connects to it. */
abstract class ServerTest
{
    static InformixStandIn server;

    @BeforeAll
    static void startServer() throws Exception
    {
        if (server == null)
            server = InformixStandIn.start(0, "standin", Map.of("informix", "informix"),
                    Map.of("testdb", "en_US.819", "otherdb", "en_US.819", "utf8db", "en_US.utf8", "a_database_with_a_long_name", "en_US.819"));
    }

    static String url(String database)
    {
        return "jdbc:obvivio:informix://localhost:" + server.getPort() + ";informixServer=standin;databaseName=" + database;
    }

    /**
     * settings is appended directly after the database name, so it must begin with ';', as in
     * ";dbdate=DMY4/". An empty string connects with no extra settings.
     */
    static Connection connect(String settings) throws SQLException
    {
        return DriverManager.getConnection(url("testdb") + settings, "informix", "informix");
    }
}

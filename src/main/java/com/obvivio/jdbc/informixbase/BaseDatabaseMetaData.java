package com.obvivio.jdbc.informixbase;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.DatabaseMetaData;
import java.sql.SQLFeatureNotSupportedException;

/**
 * What the driver tells about the server and itself, as a DatabaseMetaData that answers the
 * methods below; every other method throws SQLFeatureNotSupportedException.
 */
public class BaseDatabaseMetaData implements InvocationHandler
{
    private static String footprint = "$Revision: #1 $";

    private BaseConnection connection;

    private BaseDatabaseMetaData(BaseConnection connection)
    {
        this.connection = connection;
    }

    static DatabaseMetaData create(BaseConnection connection)
    {
        // Each call builds a new proxy, so every DatabaseMetaData call, Object methods included,
        // reaches invoke.
        return (DatabaseMetaData) Proxy.newProxyInstance(DatabaseMetaData.class.getClassLoader(), new Class[] { DatabaseMetaData.class }, new BaseDatabaseMetaData(connection));
    }

    /**
     * Answers by method name alone, so overloads with the same name get the same answer.
     */
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception
    {
        // Fetched before dispatch on every call, including hashCode, equals and toString.
        ConnectionInfo info = connection.impl.getConnectionInfo();
        PropertyDefinitions p = connection.impl.connectProperties;
        switch (method.getName())
        {
        case "getConnection": return connection;
        case "getDatabaseProductName": return "Informix";
        case "getDatabaseProductVersion": return info.version;
        case "getDatabaseMajorVersion": return info.majorVersion;
        case "getDatabaseMinorVersion": return info.minorVersion;
        case "getDriverName": return BaseDriver.NAME;
        case "getDriverVersion": return "1.0";
        case "getDriverMajorVersion": return 1;
        case "getDriverMinorVersion": return 0;
        case "getUserName": return p.getUser();
        case "getMaxConnections": return 0;
        // With serverName db1 and portNumber 9088 this gives PREFIX followed by //db1:9088.
        case "getURL": return BaseDriver.PREFIX + "//" + p.getProperty("serverName") + ":" + p.getProperty("portNumber");
        // The handler's hash is used, since calling hashCode on the proxy would come back here.
        case "hashCode": return hashCode();
        // Two proxies are equal only if they are the same object.
        case "equals": return proxy == args[0];
        case "toString": return "DatabaseMetaData of " + connection;
        default: throw new SQLFeatureNotSupportedException(method.getName());
        }
    }
}

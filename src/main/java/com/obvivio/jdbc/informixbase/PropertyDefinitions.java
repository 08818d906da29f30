package com.obvivio.jdbc.informixbase;

import java.sql.DriverPropertyInfo;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The connection properties a driver defines, with their defaults, and the values one connection
 * was given. Names are case-insensitive: values are kept under upper-cased names.
 */
public class PropertyDefinitions
{
    private static String footprint = "$Revision: #1 $";

    private Map<String, DriverPropertyInfo> definitions = new LinkedHashMap<String, DriverPropertyInfo>();
    private Properties values = new Properties();

    public void defineProperty(String name, String description, String defaultValue, String[] choices, boolean required)
    {
        DriverPropertyInfo info = new DriverPropertyInfo(name, defaultValue);
        info.description = description;
        info.choices = choices;
        info.required = required;
        definitions.put(name.toUpperCase(), info);
    }

    public void setValues(Properties given)
    {
        for (String name : given.stringPropertyNames())
            values.setProperty(name.toUpperCase(), given.getProperty(name));
    }

    /** The given value, else the defined default, else null. */
    public String getProperty(String name)
    {
        String value = values.getProperty(name.toUpperCase());
        DriverPropertyInfo info = definitions.get(name.toUpperCase());
        return value != null || info == null ? value : info.value;
    }

    public boolean hasUser()
    {
        return getProperty("user") != null;
    }

    public String getUser()
    {
        return getProperty("user");
    }

    /** The given values under upper-cased names. */
    public Properties getProperties()
    {
        return values;
    }

    public Properties getSessionOptions()
    {
        return values;
    }

    public DriverPropertyInfo[] getPropertyInfo()
    {
        DriverPropertyInfo[] result = definitions.values().toArray(new DriverPropertyInfo[0]);
        for (DriverPropertyInfo info : result)
            info.value = getProperty(info.name);
        return result;
    }
}

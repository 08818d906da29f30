package com.obvivio.resource.jdbcinformix.spi;

import java.util.ResourceBundle;

/**
 * Looks message texts up by code in the JCALocal bundle. JCAMessages fills in the parameters.
 */
public class JCALocalMessages
{
    private static String footprint = "$Revision: #1 $";

    private ResourceBundle bundle;

    public void setResourceBundle(ResourceBundle bundle)
    {
	this.bundle = bundle;
    }

    // An unknown code throws MissingResourceException.
    public String getString(int code, String[] params)
    {
	return this.bundle.getString(String.valueOf(code));
    }
}

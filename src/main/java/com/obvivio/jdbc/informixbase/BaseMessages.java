package com.obvivio.jdbc.informixbase;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The driver's message texts by code, from the BaseMessages bundle.
 */
public class BaseMessages
{
    private static String footprint = "$Revision: #1 $";

    protected String lookup(int code)
    {
        return ResourceBundle.getBundle("com.obvivio.jdbc.informixbase.BaseMessages").getString(String.valueOf(code));
    }

    /** The text for code formatted with args; withPrefix puts the driver's name in front. */
    public String getMessage(int code, String[] args, boolean withPrefix)
    {
        String text = lookup(code);
        if (args != null)
            text = MessageFormat.format(text, (Object[]) args);
        return withPrefix ? "[Informix JDBC] " + text : text;
    }
}

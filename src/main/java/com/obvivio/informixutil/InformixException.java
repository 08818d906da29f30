/*
 * An exception that carries a numeric code and optional string arguments, and builds its text only
 * when asked. getMessage looks the code up in a resource bundle on every call and fills any
 * arguments in with MessageFormat.
 */
package com.obvivio.informixutil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A driver-level failure identified by a message code; the text comes from the InformixMessages
 * bundle, formatted with the arguments.
 */
public class InformixException extends Exception
{
    private static String footprint = "$Revision: #1 $";

    private int code;
    private String[] args;

    public InformixException(int code)
    {
        this(code, null);
    }

    public InformixException(int code, String[] args)
    {
        this.code = code;
        this.args = args;
    }

    public int getCode()
    {
        return code;
    }

    @Override
    public String getMessage()
    {
        // The bundle key is the code's decimal text, e.g. 1022 becomes "1022"; a missing key
        // throws MissingResourceException.
        String text = ResourceBundle.getBundle("com.obvivio.informixutil.InformixMessages").getString(String.valueOf(code));
        // With no arguments the text is returned as is; otherwise each {n} placeholder takes
        // args[n].
        return args == null ? text : MessageFormat.format(text, (Object[]) args);
    }

    public IOException toIOException()
    {
        // This exception is kept as the cause, so its code stays reachable through getCause.
        return new IOException(getMessage(), this);
    }
}

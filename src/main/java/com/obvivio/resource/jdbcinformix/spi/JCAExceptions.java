package com.obvivio.resource.jdbcinformix.spi;

import java.sql.SQLException;

import javax.resource.NotSupportedException;
import javax.resource.ResourceException;
import javax.resource.spi.EISSystemException;
import javax.resource.spi.IllegalStateException;
import javax.resource.spi.SecurityException;

/**
 * Builds ResourceExceptions by kind: 0 not supported, 1 a database error (the SQLException is the
 * cause), 2 a wrong state or, for 4305, a security error. The error code is the message code
 * or the SQLException's.
 */
public class JCAExceptions
{
    private static String footprint = "$Revision: #1 $";

    private JCAMessages messages;

    public JCAExceptions(String connectorName)
    {
	this.messages = new JCAMessages(connectorName);
    }

    public ResourceException getException(int code, int kind)
    {
	return create(this.messages.getMessage(code, null), code, kind, null);
    }

    public ResourceException getException(SQLException e, int kind)
    {
	return create(e.getMessage(), e.getErrorCode(), kind, e);
    }

    public ResourceException getException(SQLException e, int code, int kind)
    {
	return create(this.messages.getMessage(code, new String[] { e.getMessage() }), code, kind, e);
    }

    private ResourceException create(String message, int code, int kind, SQLException cause)
    {
	String c = String.valueOf(code);
	ResourceException e = kind == 0 ? new NotSupportedException(message, c) : kind == 1 ? new EISSystemException(message, c)
	    : code == 4305 ? new SecurityException(message, c) : new IllegalStateException(message, c);
	e.initCause(cause);
	return e;
    }
}

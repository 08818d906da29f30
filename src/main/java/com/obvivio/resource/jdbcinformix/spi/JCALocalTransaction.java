package com.obvivio.resource.jdbcinformix.spi;

import java.sql.Connection;
import java.sql.SQLException;

import javax.resource.ResourceException;
import javax.resource.spi.LocalTransaction;

/**
 * A local transaction on the managed connection's physical handle: begin turns auto-commit off,
 * commit and rollback end the transaction and turn it back on. Each step fires its event.
 */
public class JCALocalTransaction implements LocalTransaction
{
    private static String footprint = "$Revision: #1 $";

    private JCAManagedConnection mc;

    public JCALocalTransaction(JCAManagedConnection mc)
    {
	this.mc = mc;
    }

    public void begin() throws ResourceException
    {
	run(0);
	this.mc.fireLocalTransactionStarted();
    }

    public void commit() throws ResourceException
    {
	run(1);
	this.mc.fireLocalTransactionCommitted();
    }

    public void rollback() throws ResourceException
    {
	run(2);
	this.mc.fireLocalTransactionRolledBack();
    }

    private void run(int step) throws ResourceException
    {
	try
	{
	    Connection c = this.mc.getPhysicalConnectionHandle();
	    if (step == 1)
	    {
		c.commit();
	    }
	    else if (step == 2)
	    {
		c.rollback();
	    }
	    c.setAutoCommit(step != 0);
	}
	catch (SQLException e)
	{
	    throw this.mc.getExceptions().getException(e, 1);
	}
    }
}

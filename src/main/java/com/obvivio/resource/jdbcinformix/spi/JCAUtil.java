package com.obvivio.resource.jdbcinformix.spi;

import java.util.Iterator;
import java.util.Set;

import javax.naming.RefAddr;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.resource.ResourceException;
import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;

public class JCAUtil
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Null-safe equality: two nulls are equal, and a null is never equal to a non-null.
     */
    public static boolean isEqual(Object a, Object b)
    {
	if (a == null)
	{
	    return (b == null);
	}

	return a.equals(b);
    }

    public static Reference createConnectionFactoryReference(JCAManagedConnectionFactoryCommon mcf)
    {
	Reference r = new Reference("com.obvivio.resource.jdbc.JCAConnectionFactory", "com.obvivio.resource.jdbcinformix.JCAConnectionFactoryObjectFactory", null);
	// The class is chosen by name. For example, connectorName "Foo" gives
	// com.obvivio.resource.jdbcinformix.spi.FooManagedConnectionFactory.
	String className = "com.obvivio.resource.jdbcinformix.spi." + mcf.connectorName + "ManagedConnectionFactory";
	RefAddr addr = new StringRefAddr("managedConnectionFactoryClassName", className);
	r.add(addr);
	Reference rb = mcf.getDataSourceReference();
	int size = rb.size();
	// The data source's addresses follow the class name address, in their own order.
	for (int i = 0; i < size; i++)
	{
	    r.add(rb.get(i));
	}
	return r;
    }

    // This function can get a PasswordCredential from a subject.
    public static PasswordCredential getPasswordCredential(Subject subject, JCAManagedConnectionFactoryCommon owningFactory) throws ResourceException
    {
	// Returns null for a null subject, for no password credentials, or when none belongs to
	// owningFactory. If several match, the first in the set's iteration order is returned.
	if (subject != null)
	{
	    Set passwordCredentials = subject.getPrivateCredentials(PasswordCredential.class);
	    if (!passwordCredentials.isEmpty())
	    {
		PasswordCredential credential = null;
		// If we find a PasswordCredential in the Subject, we'll
		// check if it matches this owning factory.  If it does
		// not belong to this owning factory, we'll simply ignore
		// it.

		Iterator iter = passwordCredentials.iterator();
		while (iter.hasNext())
		{
		    credential = (PasswordCredential) iter.next();
		    if (owningFactory.equals(credential.getManagedConnectionFactory()))
		    {
			// Simply return the PasswordCredential that we find.
			return credential;
		    }
		}
	    }
	}

	return null;
    }

}

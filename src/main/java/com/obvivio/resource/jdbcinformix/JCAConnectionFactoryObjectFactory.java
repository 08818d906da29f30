/*
 * Rebuilds a connection factory from a JNDI Reference: it instantiates the class named by the
 * managedConnectionFactoryClassName address, then for each address calls every public one-argument
 * setter whose name, ignoring case, is set plus the address type, and finally returns the
 * factory's container-less connection factory.
 */
package com.obvivio.resource.jdbcinformix;

import com.obvivio.resource.jdbcinformix.spi.JCAManagedConnectionFactoryCommon;

import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

/**
 * Makes a connection factory from a Reference of JCAUtil.createConnectionFactoryReference: the named
 * managed connection factory with its bean properties set from the other addresses.
 */
public class JCAConnectionFactoryObjectFactory implements ObjectFactory
{
    private static String footprint = "$Revision: #1 $";

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) throws Exception
    {
	// Any other object, or a Reference without the class name address, yields null, which lets
	// JNDI try other object factories.
	if (!(obj instanceof Reference r) || r.get("managedConnectionFactoryClassName") == null)
	{
	    return null;
	}
	JCAManagedConnectionFactoryCommon mcf = Class.forName((String) r.get("managedConnectionFactoryClassName").getContent()).asSubclass(JCAManagedConnectionFactoryCommon.class).getDeclaredConstructor().newInstance();
	for (int i = 0; i < r.size(); i++)
	{
	    String value = (String) r.get(i).getContent();
	    for (Method m : mcf.getClass().getMethods())
	    {
		if (m.getParameterCount() == 1 && m.getName().equalsIgnoreCase("set" + r.get(i).getType()))
		{
		    Class<?> t = m.getParameterTypes()[0];
		    // String contents are converted for Integer and Boolean setters; for example an
		    // address portNumber with content 9088 calls setPortNumber(Integer.valueOf("9088")).
		    m.invoke(mcf, t == Integer.class ? Integer.valueOf(value) : t == Boolean.class ? Boolean.valueOf(value) : value);
		}
	    }
	}
	return mcf.createConnectionFactory();
    }
}

package com.obvivio.jdbc.informixbase;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of one driver: texts from the bundle named after the subclass, falling back to the
 * common BaseMessages texts.
 */
public class BaseLocalMessages extends BaseMessages
{
    private static String footprint = "$Revision: #1 $";

    @Override
    protected String lookup(int code)
    {
        try
        {
            return ResourceBundle.getBundle(getClass().getName()).getString(String.valueOf(code));
        }
        catch (MissingResourceException e)
        {
            return super.lookup(code);
        }
    }
}

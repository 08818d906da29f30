package com.obvivio.informixutil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Maps a locale or code page name to its converter. "ASCII" is US-ASCII; a locale such as
 * en_US.819 or en_US.utf8 is read by its code set after the dot; a name without one takes the
 * context's charset.
 */
public class CodePageMapper
{
    private static String footprint = "$Revision: #1 $";

    public static CharConverter lookup(String name, Charset context)
            throws InformixException
    {
        if (name.equalsIgnoreCase("ASCII"))
            return new CharConverter(StandardCharsets.US_ASCII);
        int dot = name.lastIndexOf('.');
        if (dot < 0)
            return new CharConverter(context);
        String codeSet = name.substring(dot + 1).toLowerCase();
        if (codeSet.equals("819") || codeSet.equals("8859-1"))
            return new CharConverter(StandardCharsets.ISO_8859_1);
        if (codeSet.equals("utf8") || codeSet.equals("57372"))
            return new CharConverter(StandardCharsets.UTF_8);
        try
        {
            return new CharConverter(Charset.forName(codeSet));
        }
        catch (IllegalArgumentException e)
        {
            throw new InformixException(1022, new String[] { name });
        }
    }
}

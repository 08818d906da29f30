/*
 * Defines local message codes as consecutive offsets from -50000, so MISSING_SERVER_NAME is -50000
 * and UNSUPPORTED_TYPE is -49992.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.jdbc.informixbase.BaseLocalMessages;

public class InformixLocalMessages
        extends BaseLocalMessages
{
    private static String footprint = "$Revision: #1 $";

    /**
     * The constants below are fixed when the class initializes, so a later change to baseCode does
     * not move them.
     */
    private static int baseCode = -50000;
    public static final int MISSING_SERVER_NAME = baseCode + 0;
    public static final int MISSING_USER_NAME = baseCode + 1;
    public static final int MESSAGE_2 = baseCode + 2;
    public static final int MESSAGE_3 = baseCode + 3;
    public static final int MESSAGE_4 = baseCode + 4;
    public static final int MESSAGE_5 = baseCode + 5;
    public static final int MISSING_PORT_NUMBER = baseCode + 6;
    public static final int MESSAGE_7 = baseCode + 7;
    public static final int UNSUPPORTED_TYPE = baseCode + 8;
}

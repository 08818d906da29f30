package com.obvivio.jdbc.informixbase;

/**
 * Describes one column or parameter; type is a java.sql.Types code.
 */
public class ColumnInfo
{
    private static String footprint = "$Revision: #1 $";

    public String name;
    public String label;
    public String displayName;
    public String typeName;
    public int type;
    public int precision;
    public int scale;
    public int nullable;
    public int length;
}

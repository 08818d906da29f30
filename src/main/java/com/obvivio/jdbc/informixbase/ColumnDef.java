package com.obvivio.jdbc.informixbase;

/**
 * A column description placed into a ColumnDescriptor; mode 1 marks an input parameter.
 */
public class ColumnDef extends ColumnInfo
{
    private static String footprint = "$Revision: #1 $";

    public int mode;

    public void setName(String name)
    {
        this.name = name;
        this.label = name;
        this.displayName = name;
    }
}

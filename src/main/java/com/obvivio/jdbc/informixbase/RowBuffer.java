package com.obvivio.jdbc.informixbase;

/**
 * The values of one fetched row, numbered from 1.
 */
public class RowBuffer
{
    private static String footprint = "$Revision: #1 $";

    public ColumnValue[] values;

    public RowBuffer(int count)
    {
        values = new ColumnValue[count];
    }

    public Object getColumn(int column)
    {
        return values[column - 1];
    }
}

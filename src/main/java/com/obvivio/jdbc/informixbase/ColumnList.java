package com.obvivio.jdbc.informixbase;

/**
 * The columns of a row, numbered from 1.
 */
public class ColumnList extends DescriptorList
{
    private static String footprint = "$Revision: #1 $";

    public ColumnInfo get(int column)
    {
        return (ColumnInfo) items.get(column - 1);
    }

    @Override
    public Object getDescriptor(int column)
    {
        return get(column);
    }

    /** The 1-based number of the column with this name or label, ignoring case; 0 if none. */
    public int find(String name)
    {
        for (int i = 1; i <= items.size(); i++)
            if (name.equalsIgnoreCase(get(i).label) || name.equalsIgnoreCase(get(i).name))
                return i;
        return 0;
    }
}

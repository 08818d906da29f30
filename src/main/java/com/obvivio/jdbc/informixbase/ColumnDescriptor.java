package com.obvivio.jdbc.informixbase;

/**
 * The parameters of a statement, numbered from 1; a slot stays null until the parameter is set or
 * registered.
 */
public class ColumnDescriptor
{
    private static String footprint = "$Revision: #1 $";

    public BaseColumn[] columns;
    private ColumnDef[] definitions;

    public ColumnDescriptor(int count)
    {
        columns = new BaseColumn[count];
        definitions = new ColumnDef[count];
    }

    public int getCount()
    {
        return columns.length;
    }

    /** The parameter if its mode has one of the mode bits, else null. */
    public BaseColumn getColumn(int index, int mode)
    {
        BaseColumn c = columns[index - 1];
        return c != null && (c.mode & mode) != 0 ? c : null;
    }

    public RowAccessor getAccessor(int index, int mode)
    {
        return getColumn(index, mode);
    }

    /** Records the server's description of parameter index (from 0). */
    public void setColumn(int index, ColumnDef definition)
    {
        definitions[index] = definition;
    }
}

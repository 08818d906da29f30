package com.obvivio.jdbc.informixbase;

/**
 * A statement parameter: mode bit 1 when a value was set, bit 2 when it is registered as an
 * output parameter, whose value the executor reads back into it.
 */
public class BaseColumn extends RowAccessor
{
    private static String footprint = "$Revision: #1 $";

    public int mode;

    public void setObject(int sqlType, Object v)
    {
        this.sqlType = sqlType;
        setValue(getValueType(), v);
    }

    public ColumnValue getValue()
    {
        return value;
    }

    public void setValue(ColumnValue v)
    {
        value = v;
    }
}

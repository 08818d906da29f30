package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informix.sqli.ExecutionContext;
import com.obvivio.jdbc.informix.sqli.PacketWriter;
import com.obvivio.jdbc.informixbase.ColumnInfo;
import com.obvivio.jdbc.informixbase.ColumnValue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A column (or parameter) the server described: its wire type, the value type it is read as, and
 * the current row's value as read from the wire (rawValue).
 */
public class InformixColumn extends ColumnInfo
{
    private static String footprint = "$Revision: #1 $";

    public ColumnValue columnValue;
    public int valueType;
    public Object rawValue;
    public int typeCode;
    public int extendedTypeId;

    /** Sets the JDBC type, type name and value type from the wire type. */
    public void describe(InformixStatementExecutor decoder) throws SQLException, InformixException
    {
        switch (typeCode)
        {
        case 0: set(Types.CHAR, "char"); break;
        case 1: set(Types.SMALLINT, "smallint"); break;
        case 2: set(Types.INTEGER, "integer"); break;
        case 3: set(Types.DOUBLE, "float"); break;
        case 4: set(Types.REAL, "smallfloat"); break;
        case 5: set(Types.DECIMAL, "decimal"); break;
        case 6: set(Types.INTEGER, "serial"); break;
        case 7: set(Types.DATE, "date"); break;
        case 8: set(Types.DECIMAL, "money"); break;
        case 10: set(Types.TIMESTAMP, "datetime"); break;
        case 11: set(Types.LONGVARBINARY, "byte"); break;
        case 12: set(Types.LONGVARCHAR, "text"); break;
        case 13: set(Types.VARCHAR, "varchar"); break;
        case 15: set(Types.NCHAR, "nchar"); break;
        case 16: set(Types.NVARCHAR, "nvarchar"); break;
        case 17: set(Types.BIGINT, "int8"); break;
        case 18: set(Types.BIGINT, "serial8"); break;
        case 40: set(Types.LONGVARCHAR, "lvarchar"); break;
        case 44: set(extendedTypeId == 11 ? Types.CLOB : Types.BLOB, extendedTypeId == 11 ? "clob" : "blob"); break;
        case 45: set(Types.BOOLEAN, "boolean"); break;
        }
        valueType = typeCode == 11 ? 14 : typeCode == 12 ? 18 : typeCode == 44 ? (extendedTypeId == 11 ? 20 : 19) : decoder.toValueType(typeCode);
        columnValue = new ColumnValue(valueType);
    }

    private void set(int type, String typeName)
    {
        this.type = type;
        this.typeName = typeName;
    }

    /** An executor that reads values for the statement, which may have no executor of its own. */
    public static InformixStatementExecutor decoder(ExecutionContext context, PacketWriter statement)
    {
        InformixStatementExecutor decoder = new InformixStatementExecutor(context.getConnection(), context, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
        decoder.activeStatement = statement;
        return decoder;
    }
}

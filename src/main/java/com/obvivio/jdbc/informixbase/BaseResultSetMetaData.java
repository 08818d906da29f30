/*
 * Answers column questions for a result set by reading the name, label, type, precision, scale,
 * nullability and length of the requested entry in a ColumnList. The remaining questions get fixed
 * answers.
 */
package com.obvivio.jdbc.informixbase;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;

/**
 * The description of a result set's columns.
 */
public class BaseResultSetMetaData implements ResultSetMetaData
{
    private static String footprint = "$Revision: #1 $";

    /**
     * Every per-column answer reads from this list, and the caller's index is handed to get
     * unchanged.
     */
    private ColumnList columns;

    BaseResultSetMetaData(ColumnList columns)
    {
        this.columns = columns;
    }

    public int getColumnCount() { return columns.getCount(0); }
    public String getColumnName(int column) { return columns.get(column).name; }
    public String getColumnLabel(int column) { return columns.get(column).label; }
    public int getColumnType(int column) { return columns.get(column).type; }
    public String getColumnTypeName(int column) { return columns.get(column).typeName; }
    public int getPrecision(int column) { return columns.get(column).precision; }
    public int getScale(int column) { return columns.get(column).scale; }
    public int isNullable(int column) { return columns.get(column).nullable; }
    /**
     * The wider of the data length and the label length, so a long label still fits: a length of 4
     * with the label amount gives 6.
     */
    public int getColumnDisplaySize(int column) { return Math.max(columns.get(column).length, columns.get(column).label.length()); }
    /**
     * From here on the answers ignore the column argument, so no index is range-checked and every
     * column is reported as signed, searchable, case-sensitive and read-only.
     */
    public boolean isAutoIncrement(int column) { return false; }
    public boolean isCaseSensitive(int column) { return true; }
    public boolean isSearchable(int column) { return true; }
    public boolean isCurrency(int column) { return false; }
    public boolean isSigned(int column) { return true; }
    public boolean isReadOnly(int column) { return true; }
    public boolean isWritable(int column) { return false; }
    public boolean isDefinitelyWritable(int column) { return false; }
    /**
     * Schema, table and catalog names are not tracked and come back as empty strings.
     */
    public String getSchemaName(int column) { return ""; }
    public String getTableName(int column) { return ""; }
    public String getCatalogName(int column) { return ""; }
    public String getColumnClassName(int column) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    public <T> T unwrap(Class<T> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
    /**
     * isWrapperFor throws instead of answering false.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { throw new SQLFeatureNotSupportedException(); }
}

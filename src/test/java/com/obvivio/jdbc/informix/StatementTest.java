/*
 * Runs statements against the shared server from ServerTest and checks what the driver reports
 * back. This covers update counts and server error codes, reading and binding every column type in
 * COLUMNS, generated serial keys, transactions and isolation levels, switching database, and dates
 * formatted by DBDATE. Each test opens its own connection and creates tables under names that no
 * other test uses.
 */
package com.obvivio.jdbc.informix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** Statements, queries, prepared statements, serials, transactions, DBDATE. */
class StatementTest extends ServerTest
{
    /**
     * One column per type, shared by the types and bound tables. Getters and setters below address
     * the columns by their positions 1 to 16, so adding or reordering a column shifts every index.
     */
    static final String COLUMNS = "(c char(4), v varchar(10), nc nchar(4), nv nvarchar(10), lv lvarchar, s smallint, i integer, b int8, "
            + "f float, sf smallfloat, d decimal(12,4), m money(8,2), dt date, ts datetime year to fraction(5), tm datetime hour to second, bo boolean)";

    @Test
    void statementsReportCountsAndServerErrors() throws Exception
    {
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            // execute returns false because DDL produces no result set.
            assertFalse(s.execute("create table counts (n integer)"));
            assertEquals(1, s.executeUpdate("insert into counts values (1)"));
            assertEquals(1, s.executeUpdate("insert into counts values (2)"));
            // Both inserted rows match, so the update count is 2.
            assertEquals(2, s.executeUpdate("update counts set n = n + 1"));
            // A missing table and a syntax error come back as two distinct negative codes in the
            // SQLException's error code.
            assertEquals(-206, assertThrows(SQLException.class, () -> s.executeQuery("select * from nosuch")).getErrorCode());
            assertEquals(-201, assertThrows(SQLException.class, () -> s.execute("selec 1")).getErrorCode());
            // delete also reports the number of rows it removed, here both.
            assertEquals(2, s.executeUpdate("delete from counts"));
        }
    }

    @Test
    void queryReadsEveryTypeNullsAndLimits() throws Exception
    {
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.execute("create table types " + COLUMNS);
            s.execute("insert into types values ('ab', 'xyz', 'n', 'nv', 'long text', -3, 70000, -123456789012, 1.5, 2.25, -12.3456, 12.5, "
                    + "'2024-03-05', '1969-07-20 20:17:40.12345', '10:11:12', 't')");
            // This row sets only c, and sets it to null, so every column is null; it is used for
            // the null checks below.
            s.execute("insert into types (c) values (null)");
            // The test relies on the full row, where s is -3, coming before the all-null row.
            ResultSet rs = s.executeQuery("select * from types order by s desc");
            ResultSetMetaData md = rs.getMetaData();
            assertEquals(16, md.getColumnCount());
            assertEquals("nvarchar", md.getColumnTypeName(4));
            assertEquals(Types.BIGINT, md.getColumnType(8));
            assertTrue(rs.next());
            // char(4) is blank-padded, so "ab" reads back with two trailing spaces, while varchar
            // v returns "xyz" as stored.
            assertEquals("ab  ", rs.getString(1));
            assertEquals("xyz", rs.getString("v"));
            assertEquals("long text", rs.getString(5));
            assertEquals(-3, rs.getShort(6));
            assertEquals(70000, rs.getInt(7));
            assertEquals(-123456789012L, rs.getLong(8));
            assertEquals(1.5, rs.getDouble(9));
            assertEquals(2.25f, rs.getFloat(10));
            assertEquals(new BigDecimal("-12.3456"), rs.getBigDecimal(11));
            // money(8,2) keeps a scale of 2, so 12.5 comes back as 12.50, and BigDecimal.equals
            // compares scale too.
            assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(12));
            assertEquals(Date.valueOf("2024-03-05"), rs.getDate(13));
            assertEquals(Timestamp.valueOf("1969-07-20 20:17:40.12345"), rs.getTimestamp(14));
            assertEquals(Time.valueOf("10:11:12"), rs.getTime(15));
            assertTrue(rs.getBoolean(16));
            assertTrue(rs.next());
            assertNull(rs.getString(2));
            // The null row's integer reads as 0, and wasNull confirms that it was null.
            assertEquals(0, rs.getInt(7));
            assertTrue(rs.wasNull());
            assertFalse(rs.next());
            // Five more rows bring the table to seven rows before the limited query.
            PreparedStatement p = c.prepareStatement("insert into types (i) values (?)");
            for (int n = 0; n < 5; n++)
            {
                p.setInt(1, n);
                p.executeUpdate();
            }
            // setMaxRows(3) must stop the result at 3 of the 7 rows, even with a fetch size hint
            // of one row per fetch.
            s.setMaxRows(3);
            s.setFetchSize(1);
            rs = s.executeQuery("select i from types");
            int rows = 0;
            while (rs.next())
                rows++;
            assertEquals(3, rows);
        }
    }

    @Test
    void preparedStatementBindsEveryTypeAgain() throws Exception
    {
        try (Connection c = connect(""))
        {
            c.createStatement().execute("create table bound " + COLUMNS);
            // Reused for both rows in the array and later for the null row.
            PreparedStatement p = c.prepareStatement("insert into bound values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            // Each row lines up with COLUMNS by index. The two rows hold values of both signs,
            // dates on either side of 1900, and a long below the int range (-3000000000).
            Object[][] rows = {
                { "ab", "x", "n", "nv", "lv", (short) 1, 2, 3L, 4.5, 5.25f, new BigDecimal("-0.5000"), new BigDecimal("12.34"),
                  Date.valueOf("1899-12-31"), Timestamp.valueOf("2024-03-05 10:11:12.12345"), Time.valueOf("23:59:58"), true },
                { "cd", "y", "m", "mv", "lw", (short) -1, -2, -3000000000L, -4.5, -5.25f, new BigDecimal("123456.7891"), new BigDecimal("-0.01"),
                  Date.valueOf("2038-01-19"), Timestamp.valueOf("1900-01-01 00:00:00"), Time.valueOf("00:00:01"), false } };
            for (Object[] row : rows)
            {
                p.setString(1, (String) row[0]);
                p.setString(2, (String) row[1]);
                p.setString(3, (String) row[2]);
                p.setString(4, (String) row[3]);
                p.setString(5, (String) row[4]);
                p.setShort(6, (Short) row[5]);
                p.setInt(7, (Integer) row[6]);
                p.setLong(8, (Long) row[7]);
                p.setDouble(9, (Double) row[8]);
                p.setFloat(10, (Float) row[9]);
                p.setBigDecimal(11, (BigDecimal) row[10]);
                p.setBigDecimal(12, (BigDecimal) row[11]);
                p.setDate(13, (Date) row[12]);
                p.setTimestamp(14, (Timestamp) row[13]);
                p.setTime(15, (Time) row[14]);
                p.setBoolean(16, (Boolean) row[15]);
                assertEquals(1, p.executeUpdate());
            }
            PreparedStatement q = c.prepareStatement("select * from bound where i = ?");
            for (Object[] row : rows)
            {
                // Rows are found by column i, whose values 2 and -2 differ.
                q.setInt(1, (Integer) row[6]);
                ResultSet rs = q.executeQuery();
                assertTrue(rs.next());
                // Covers columns 7 to 16 by comparing toString, so each value must come back as
                // the same Java type with the same scale. For example, decimal(12,4) must keep
                // -0.5000, and the timestamp must print 2024-03-05 10:11:12.12345.
                for (int i = 6; i < 16; i++)
                    assertEquals(row[i].toString(), rs.getObject(i + 1).toString(), "column " + (i + 1));
                // lvarchar column 5 returns "lv" unpadded, unlike the char columns.
                assertEquals(row[4], rs.getString(5));
            }
            // The decimal has no precision given, and each value must come back with exactly the
            // digits it was stored with. toPlainString gives "0", not "0.0000", and
            // 123456789.123456 with no exponent.
            c.createStatement().execute("create table floating (x decimal)");
            PreparedStatement f = c.prepareStatement("insert into floating values (?)");
            String[] decimals = { "-12.01", "-0.01", "0", "100", "123456789.123456" };
            for (String d : decimals)
            {
                f.setBigDecimal(1, new BigDecimal(d));
                f.executeUpdate();
            }
            ResultSet fs = c.createStatement().executeQuery("select x from floating");
            // Reads in insert order because the query has no order by.
            for (String d : decimals)
            {
                fs.next();
                assertEquals(d, fs.getBigDecimal(1).toPlainString());
            }
            PreparedStatement bytes = c.prepareStatement("insert into bound (v, i) values (?, 99)");
            // The read must return exactly these three bytes, including 200, which is above 127,
            // and the trailing zero.
            bytes.setBytes(1, new byte[] { 'A', (byte) 200, 0 });
            bytes.executeUpdate();
            ResultSet rs = c.createStatement().executeQuery("select v from bound where i = 99");
            rs.next();
            assertArrayEquals(new byte[] { 'A', (byte) 200, 0 }, rs.getBytes(1));
            // p keeps the second row's bindings from the loop; only i is replaced by null, so one
            // more row with a null i is added.
            p.setNull(7, Types.INTEGER);
            p.executeUpdate();
            assertEquals(1, count(c, "select count(*) from bound where i is null"));
            PreparedStatement unset = c.prepareStatement("insert into bound (i, s) values (?, ?)");
            unset.setInt(1, 9);
            // Only the first of the two parameters is bound, and executing must fail with error
            // 6006.
            assertEquals(6006, assertThrows(SQLException.class, unset::executeUpdate).getErrorCode());
        }
    }

    /**
     * Returns the first column of the first row. It needs at least one row, which count(*) always
     * gives. The statement is not closed.
     */
    static int count(Connection c, String sql) throws SQLException
    {
        ResultSet rs = c.createStatement().executeQuery(sql);
        rs.next();
        return rs.getInt(1);
    }

    @Test
    void generatedKeysOfSerialColumns() throws Exception
    {
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.execute("create table s4 (id serial, n integer)");
            s.execute("create table s8 (id serial8, n integer)");
            // getGeneratedKeys reflects only the latest insert, so the key is 2, from the second
            // row of s4.
            s.executeUpdate("insert into s4 (n) values (1)", Statement.RETURN_GENERATED_KEYS);
            s.executeUpdate("insert into s4 (n) values (2)", Statement.RETURN_GENERATED_KEYS);
            ResultSet keys = s.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(2, keys.getInt(1));
            // The key column is labelled SERIAL_COL even though the table names it id.
            assertEquals("SERIAL_COL", keys.getMetaData().getColumnLabel(1));
            // A serial8 key is read with getLong; this is the first row in s8, so the key is 1,
            // and there is only one key row.
            PreparedStatement p = c.prepareStatement("insert into s8 (n) values (?)", Statement.RETURN_GENERATED_KEYS);
            p.setInt(1, 5);
            p.executeUpdate();
            keys = p.getGeneratedKeys();
            assertTrue(keys.next());
            assertEquals(1L, keys.getLong(1));
            assertFalse(keys.next());
        }
    }

    @Test
    void transactionsIsolationAndCatalog() throws Exception
    {
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            s.execute("create table tx (n integer)");
            // With autocommit off, rollback drops the row with 1 and commit keeps the row with 2,
            // so the counts are 0 and then 1.
            c.setAutoCommit(false);
            s.execute("insert into tx values (1)");
            c.rollback();
            assertEquals(0, count(c, "select count(*) from tx"));
            s.execute("insert into tx values (2)");
            c.commit();
            c.setAutoCommit(true);
            assertEquals(1, count(c, "select count(*) from tx"));
            for (int level : new int[] { Connection.TRANSACTION_READ_UNCOMMITTED, Connection.TRANSACTION_READ_COMMITTED,
                    Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE })
            {
                // Each level must read back as set, so the connection keeps all four levels apart.
                c.setTransactionIsolation(level);
                assertEquals(level, c.getTransactionIsolation());
            }
            // otherdb has no tx table, so the same count now fails with -206, the code the missing
            // table gave above.
            c.setCatalog("otherdb");
            assertEquals("otherdb", c.getCatalog());
            assertEquals(-206, assertThrows(SQLException.class, () -> count(c, "select count(*) from tx")).getErrorCode());
        }
    }

    @Test
    void dbdateFormatsDatesBothWays() throws Exception
    {
        // DMY4/ means day, month and four-digit year separated by '/'. The escape {d '2024-03-05'}
        // stays in ISO form, getString shows 05/03/2024, and getDate still returns the right date.
        try (Connection c = connect(";dbdate=DMY4/"); Statement s = c.createStatement())
        {
            s.execute("create table dates (d date)");
            s.execute("insert into dates values ({d '2024-03-05'})");
            ResultSet rs = s.executeQuery("select d from dates");
            rs.next();
            assertEquals("05/03/2024", rs.getString(1));
            assertEquals(Date.valueOf("2024-03-05"), rs.getDate(1));
        }
    }
}

/*
 * Checks that static Java methods registered with create alias can be run as routines through
 * CallableStatement and through execute function. twice returns a value that can be read either as
 * a one-row result or as a registered output parameter, touch returns nothing, and upTo hands back
 * a ResultSet whose rows become the routine's rows. All three aliases are created on the same
 * connection before any call, because each call finds its routine by alias name.
 */
package com.obvivio.jdbc.informix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** Routine calls, rows from routines, and output parameters. */
public class RoutineTest extends ServerTest
{
    /**
     * Doubles its argument: 21 gives 42 and 5 gives 10 in the test below.
     */
    public static int twice(int x)
    {
        return 2 * x;
    }

    /**
     * Has no return value, so a call through its alias yields no result.
     */
    public static void touch(int x)
    {
    }

    /**
     * Runs its query on the caller's connection and returns rows 1 to n, so up_to(3) gives 1, 2,
     * 3. The statement is left open because closing a Statement closes its ResultSet.
     */
    public static ResultSet upTo(Connection c, int n) throws SQLException
    {
        PreparedStatement p = c.prepareStatement("select x from system_range(1, ?)");
        p.setInt(1, n);
        return p.executeQuery();
    }

    @Test
    void routinesReturnRowsAndOutputParameters() throws Exception
    {
        try (Connection c = connect(""); Statement s = c.createStatement())
        {
            // The alias target is the quoted string 'package.RoutineTest.method', built from the
            // class's binary name.
            String owner = "'" + RoutineTest.class.getName() + ".";
            s.execute("create alias twice for " + owner + "twice'");
            s.execute("create alias touch for " + owner + "touch'");
            s.execute("create alias up_to for " + owner + "upTo'");

            CallableStatement call = c.prepareCall("{call twice(?)}");
            call.setInt(1, 21);
            ResultSet rs = call.executeQuery();
            assertTrue(rs.next());
            assertEquals(42, rs.getInt(1));

            call = c.prepareCall("{call twice(?, ?)}");
            // The second placeholder goes beyond twice's single parameter, so it is taken as an
            // output parameter, and prepareCall reports this as a warning, not an error.
            assertEquals("User-Defined Routine contains an output parameter.", call.getWarnings().getMessage());
            call.registerOutParameter(2, Types.INTEGER);
            call.setInt(1, 21);
            call.execute();
            assertEquals(42, call.getInt(2));
            // Running the same call again with a new input refreshes the output parameter, and
            // getString turns the integer 10 into "10".
            call.setInt(1, 5);
            call.execute();
            assertEquals("10", call.getString(2));

            // touch returns nothing: the function lookup fails and the procedure keyword is tried.
            call = c.prepareCall("{call touch(?, ?)}");
            call.setInt(1, 1);
            call.registerOutParameter(2, Types.INTEGER);
            call.execute();
            // getInt returns 0 for a SQL null, so wasNull is the only way to tell it from a real
            // zero.
            assertEquals(0, call.getInt(2));
            assertTrue(call.wasNull());

            rs = s.executeQuery("execute function up_to(3)");
            int rows = 0;
            // ++rows both counts the rows and gives the expected value, since up_to returns 1, 2,
            // 3 in that order.
            while (rs.next())
                assertEquals(++rows, rs.getInt(1));
            assertEquals(3, rows);
            // Only checks that the error code is non-zero, not its exact value.
            assertNotEquals(0, assertThrows(SQLException.class, () -> c.prepareCall("{call nosuch(?)}").execute()).getErrorCode());
        }
    }
}

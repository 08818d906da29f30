/*
 * Drives one SQL statement over an SQLI session. prepare sends the text once and picks a query,
 * plain-statement or routine-call handler by statement type and keyword; execute then binds
 * parameters and runs or opens that statement, and the result-set, column-count and output-row
 * methods read from the same activeStatement. A state code set by prepare and execute is handed
 * out once by takeState, which resets it to 1 and, when fetchSerial is set, fetches the SERIAL and
 * SERIAL8 values used by getSerialColumns and SerialValueCursor. Routines whose prepare fails with
 * the output-parameter error are instead called by a looked-up routine id, and their returned
 * values are decoded from the wire by readRowValues and readColumnValue. lastSqlText caches the
 * prepared text, and setOptions, clearStatement and setConnection clear it so the next prepare
 * goes to the server again.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informix.sqli.ExecutionContext;
import com.obvivio.jdbc.informix.sqli.PacketWriter;
import com.obvivio.jdbc.informix.sqli.SqliQuery;
import com.obvivio.jdbc.informix.sqli.SqliRoutineCall;
import com.obvivio.jdbc.informix.sqli.SqliStatement;
import com.obvivio.jdbc.informixbase.BaseColumn;
import com.obvivio.jdbc.informixbase.BaseConnection2;
import com.obvivio.jdbc.informixbase.ColumnDef;
import com.obvivio.jdbc.informixbase.ColumnDescriptor;
import com.obvivio.jdbc.informixbase.ColumnInfo;
import com.obvivio.jdbc.informixbase.ColumnList;
import com.obvivio.jdbc.informixbase.ColumnValue;
import com.obvivio.jdbc.informixbase.DateTimeValue;
import com.obvivio.jdbc.informixbase.ResultCursor;
import com.obvivio.jdbc.informixbase.ResultFactory;
import com.obvivio.jdbc.informixbase.StatementOptions;
import com.obvivio.jdbc.informixbase.ValueFlags;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Calendar;

public class InformixStatementExecutor extends ResultFactory
{
    private static String footprint = "$Revision: #1 $";

    //////////////////////////////////////////////////////////////////
    // PRIVATE DATA
    //////////////////////////////////////////////////////////////////

    private int updateCount;
    /**
     * Set from outside through setStatementType and separate from info.getStatementType(); values
     * 4, 6 and 33 select the parameter-row handling in getOutputRow and describeColumns, and 2
     * makes getColumnCount report -1.
     */
    private int statementType;
    /**
     * True once prepare has run, which sends execute down the bound-parameter path; setOptions and
     * setConnection clear it.
     */
    private boolean executed;
    /**
     * SQL text the server last prepared; prepare skips the round trip when the new text equals it.
     */
    private String lastSqlText;
    private String sqlText;
    /**
     * Status handed out by takeState: prepare and execute leave 2 where rows or returned values
     * are reported and 3 otherwise, and takeState resets it to 1.
     */
    private int state;
    private int batchCount;
    /**
     * Copied from info at prepare; execute builds bind columns only when it is above zero, and
     * readRowValues and buildRoutineCall loop over it.
     */
    private int paramCount;

    // State associated with the active database session

    InformixImplConnection connection; // back pointer to the connection
    ExecutionContext session;          // interface to the DBMS
    PacketWriter activeStatement;      // interface to the current SQL statement

    // State associated with the result set associated with the active statement

    private int resultSetType;
    private int resultSetConcurrency;

    // State associated with SERIAL & SERIAL8 columns

    private Integer serialValue;
    private Long serial8Value;
    /**
     * Row from that lookup, whose columns 2 and 3 getSerialColumns relabels and returns.
     */
    private ColumnList serialRow;

    // State associated with the statement handler

    public boolean hasOutputParams;
    /**
     * Server id of the routine, -1 until executeWithKeyword looks it up; setOptions resets it so
     * the lookup repeats.
     */
    private int routineId;

    //////////////////////////////////////////////////////////////////
    // CONSTRUCTOR
    //////////////////////////////////////////////////////////////////

    InformixStatementExecutor(InformixImplConnection connection,
                              ExecutionContext session,
                              int aResultSetType,
                              int aResultSetConcurrency)
    {
        updateCount = -1;
        statementType = 0;
        executed = false;
        lastSqlText = "";
        sqlText = "";
        state = 0;
        batchCount = 0;
        paramCount = 0;
        serialRow = null;
        routineId = -1;

        this.connection = connection;
        this.session = session;
        this.resultSetType = aResultSetType;
        this.resultSetConcurrency = aResultSetConcurrency;
        this.context = session;
    }

    //////////////////////////////////////////////////////////////////
    // STATEMENT EXECUTION METHODS
    //////////////////////////////////////////////////////////////////

    // Prepare the statement by sending its SQL text to the server.
    // If the SQL matches what was previously prepared, this step is
    // skipped.

    @Override
    public void prepare()
         throws SQLException
    {
        // Set before the cache check, so a repeat prepare of unchanged text still sends execute
        // down the prepared path.
        executed = true;

        sqlText = info.getText();

        if( sqlText.equals(lastSqlText) )
            return;

        if( activeStatement != null )
            activeStatement.close();

        activeStatement = null;

        paramCount = info.getParamCount();

        state = 3;

        // Statement type 1 is prepared as a query, and type 3 or an EXECUTE keyword as a routine
        // call; anything else becomes a plain statement.
        if( info.getStatementType() == 1 )
        {
            activeStatement = new SqliQuery(session, this, sqlText, resultSetType, resultSetConcurrency);
            activeStatement.setParamCount(paramCount);
            activeStatement.setOptions(options);
            activeStatement.execute();

            if( activeStatement.getRowCount() > 0 )
                state = 2;
        }
        else if( info.getStatementType() != 3 && !info.getKeyword().toLowerCase().equals("execute") )
        {
            activeStatement = new SqliStatement(session, this, sqlText);
            activeStatement.setParamCount(paramCount);
            activeStatement.setOptions(options);
            activeStatement.execute();
        }
        else
        {
            activeStatement = new SqliRoutineCall(session, this, sqlText, resultSetType, resultSetConcurrency);
            activeStatement.setParamCount(paramCount);
            activeStatement.setOptions(options);

            try
            {
                activeStatement.execute();
            }
            catch( SQLException e )
            {
                // Error -9752 is not raised: it marks the routine as having output parameters,
                // adds warning 6001 and caches the text, so a later prepare of the same text
                // returns early and execute takes the routine-id path.
                if( e.getErrorCode() == -9752 )
                {
                    hasOutputParams = true;

                    String[] args =
                        { "User-Defined Routine contains an output parameter." };

                    errorReporter.addError(6001, args, e.getSQLState(),e.getErrorCode());
                    lastSqlText = sqlText;
                    return;
                }
                else
                {
                    throw e;
                }
            }

            if( activeStatement.getRowCount() > 0 )
                state = 2;
        }

        // Remembered only once the server has prepared it, so a failed prepare is sent again.
        lastSqlText = sqlText;
    }

    // Execute the statement.  A prepared statement sends its bind
    // values and opens its cursor; otherwise the SQL text is sent and
    // run directly.  For a SELECT statement, this step fetches the
    // first block of rows.

    @Override
    public void execute() throws SQLException
    {
        if( hasOutputParams )
        {
            // Routine with output parameters: run it through its routine
            // id and read the returned parameter values.

            try
            {
                // The id is looked up once per options setting: the signature is tried as a
                // function first, and only error -674 makes it retry as a procedure; any other
                // error propagates.
                if( routineId == -1 )
                {
                    try
                    {
                        executeWithKeyword("function ");
                    }
                    catch( SQLException e )
                    {
                        if( e.getErrorCode() == -674 )
                            executeWithKeyword("procedure ");
                        else
                            throw e;
                    }
                }

                if( paramCount > 0 )
                {
                    // Unlike the ordinary bound path below, the bind columns here come from
                    // activeStatement.parameters and are created with the flag set to true.
                    BoundColumn[] boundColumns = BoundColumn.createColumns( (ColumnDescriptor) columnDescriptors.getDescriptor(0),
                                                                            activeStatement.parameters,
                                                                            statementType,
                                                                            session,
                                                                            true );
                    activeStatement.setBoundColumns(boundColumns);
                }

                activeStatement.bindsSent = false;
                activeStatement.sendRoutine(routineId, paramCount, true);
                activeStatement.writePacket(5);
                activeStatement.writePacket(104);
                activeStatement.writePacket(12);
                // The packet codes above are only queued. flush sends them, so readResponse
                // must come after it.
                activeStatement.flush();
                activeStatement.readResponse();
                // Returned parameter values are decoded straight after the first response, one per
                // declared parameter.
                readRowValues();

                // When nothing was decoded, one more response is read and the state stays 3;
                // otherwise state 2 is reported.
                if( activeStatement.bytesRead == 0 )
                {
                    activeStatement.readResponse();

                    state = 3;
                }
                else
                    state = 2;
            }
            catch( InformixException e )
            {
                throw this.connection.errorHandler.toSQLException(e);
            }
        }
        else if( executed )
        {
            if( paramCount > 0 )
            {
                // Bind columns come from the first descriptor in columnDescriptors, matched
                // against activeStatement.columns.
                BoundColumn[] boundColumns = BoundColumn.createColumns( (ColumnDescriptor) columnDescriptors.getDescriptor(0),
                                                                        activeStatement.columns,
                                                                        statementType,
                                                                        session,
                                                                        false );
                activeStatement.setBoundColumns(boundColumns);
            }

            state = 3;

            // A query with no reported rows is finished at once instead of fetched.
            if( info.getStatementType() == 1 )
            {
                activeStatement.setOptions(options);
                activeStatement.openCursor();

                if( activeStatement.getRowCount() > 0 )
                {
                    activeStatement.fetchRows();
                    state = 2;
                }
                else
                    activeStatement.finish();
            }
            else if( info.getStatementType() == 3 || info.getKeyword().toLowerCase().equals("execute"))
            {
                // Routine calls open the cursor and finish it straight away; the row count read
                // afterwards decides the state.
                activeStatement.setOptions(options);
                activeStatement.openCursor();
                activeStatement.finish();

                if( activeStatement.getRowCount() > 0 )
                    state = 2;
            }
            else
                activeStatement.finish();
        }
        else
        {
            // Unprepared path: the previous handle is closed and the current text is run directly
            // without touching lastSqlText, so a later prepare still compares against the last
            // prepared text.
            if( activeStatement != null )
                activeStatement.close();

            activeStatement = null;

            sqlText = fetchSqlText();
            state = 3;

            if( info.getStatementType() == 1 )
            {
                activeStatement = new SqliQuery(session, this, sqlText, resultSetType, resultSetConcurrency);
                activeStatement.setOptions(options);
                ((SqliQuery) activeStatement).run();

                if( activeStatement.getRowCount() > 0 )
                    state = 2;
            }
            else if( info.getStatementType() == 3 || info.getKeyword().toLowerCase().equals("execute"))
            {
                // Routine calls on this path use a query handle and fetch their rows when the
                // server reports any.
                activeStatement = new SqliQuery(session, this, sqlText, resultSetType, resultSetConcurrency);
                activeStatement.setOptions(options);
                activeStatement.execute();

                if( activeStatement.getRowCount() > 0 )
                {
                    state = 2;
                    activeStatement.fetchRows();
                }
                else
                    activeStatement.finish();
            }
            else
            {
                activeStatement = new SqliStatement(session, this, sqlText);
                activeStatement.setOptions(options);
                activeStatement.executeImmediate();
            }
        }
    }

    private final String fetchSqlText()
        throws SQLException
    {
        return info.getText();
    }

    @Override
    public ColumnList getOutputRow(ColumnList outputRow)
        throws SQLException
    {
        // Non-zero flags hand back the caller's row unchanged; statement types 6, 33 and 4 have no
        // output row, and otherwise the active statement's columns are returned, or null when
        // there is no statement.
        if( flags != 0 )
            return outputRow;
        else if( statementType == 6 || statementType == 33 || statementType == 4 )
            return null;
        else
            return (activeStatement == null) ? null : activeStatement.columns;
    }

    @Override
    public void describeColumns(ColumnDescriptor descriptor)
        throws SQLException
    {
        // Copies the statement's column metadata into the descriptor as mode 1 entries only when
        // the column count equals the parameter count; on a mismatch the descriptor is left as it
        // was. ColumnList is indexed from 1 and the descriptor from 0, hence n - 1.
        if( statementType == 6 || statementType == 33 || statementType == 4 )
        {
            ColumnList columns = activeStatement.columns;
            int count = columns.getCount(0);

            if( count == info.getParamCount() )
            {
                for( int n = 1 ; n <= count ; n++ )
                {
                    ColumnInfo column = columns.get(n);
                    ColumnDef col = new ColumnDef();

                    col.setName(column.name);
                    col.precision = column.precision;
                    col.type = column.type;
                    col.scale = column.scale;
                    col.nullable = column.nullable;
                    col.length = column.length;
                    col.mode = 1;

                    descriptor.setColumn(n - 1,  col);
                }
            }
        }
    }

    @Override
    public ResultCursor createResultSet()
        throws SQLException
    {
        // Wraps the current statement handle, so prepare or execute must have created one.
        return new InformixResultSet(activeStatement, resultSetType, resultSetConcurrency);
    }

    @Override
    public int takeState()
        throws SQLException
    {
        // The state is read once: the caller gets it and it drops to 1 until the next prepare or
        // execute sets it again.
        int oldState = state;

        state = 1;

        if( fetchSerial )
        {
            try
            {
                // get serial and serial8 values from DBMS

                SqliQuery statement = new SqliQuery(session, null, "select count(*), dbinfo('sqlca.sqlerrd1'), dbinfo('serial8') from informix.systables", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

                // The lookup runs as its own query on the same session with a null owner; column 2
                // must decode as an Integer and column 3 as a Long for the casts below to hold.
                statement.run();

                if( statement.hasResultSet() )
                {
                    statement.next();
                    serialValue = (Integer) ((InformixColumn) statement.columns.get(2)).rawValue;
                    serial8Value = (Long) ((InformixColumn) statement.columns.get(3)).rawValue;
                    // The whole row is kept so getSerialColumns can hand out its metadata; a
                    // failure before these assignments leaves the earlier values in place.
                    serialRow = statement.columns;
                    statement.close();
                }
            }
            catch( Exception e )
            {
                // An error fetching identity values is not an
                // error in executing the statement.
            }
        }

        return oldState;
    }

    // Get the number of columns in the result set.

    @Override
    public int getColumnCount()
        throws SQLException
    {
        // -1 reports no column count when no statement exists or statementType is 2.
        if( activeStatement == null || statementType == 2 )
            return -1;
        else
            return activeStatement.getFieldCount();
    }

    //////////////////////////////////////////////////////////////////
    // IDENTITY & SERIAL COLUMN METHODS
    //////////////////////////////////////////////////////////////////

    // Get columns that were automatically assigned values by the system.

    @Override
    public ColumnList getSerialColumns()
        throws SQLException
    {
        ColumnList serialColumns = null;
        ColumnInfo info = null;

        // Needs values from a successful takeState, because both fields are unboxed. Returns null
        // when both are zero, otherwise the SERIAL entry first and then the SERIAL8 entry,
        // relabelling serialRow's own ColumnInfo objects in place.
        if( serialValue.longValue() != 0L)
        {
            serialColumns = new ColumnList();

            info = serialRow.get(2);
            info.label = "SERIAL_COL";
            info.displayName = "SERIAL_COL";
            serialColumns.add(info);
        }

        if( serial8Value.longValue() != 0L)
        {
            info = serialRow.get(3);
            info.label = "SERIAL8_COL";
            info.displayName = "SERIAL8_COL";

            if( serialColumns == null )
                serialColumns = new ColumnList();

            serialColumns.add(info);
        }

        return serialColumns;
    }

    @Override
    public ResultCursor createSerialCursor()
        throws SQLException
    {
        return new SerialValueCursor();
    }

    //////////////////////////////////////////////////////////////////
    // SERVICE METHODS
    //////////////////////////////////////////////////////////////////

    @Override
    public void clearStatement() throws SQLException
    {
        // Closing the handle and clearing the cached text makes the next prepare send the SQL
        // again.
        if( activeStatement != null )
            activeStatement.close();

        lastSqlText = "";
    }

    public int getUpdateCount()
    {
        return updateCount;
    }

    public void setUpdateCount(int anUpdateCount)
    {
        updateCount = anUpdateCount;
    }

    public void setStatementType(int aStatementType)
    {
        statementType = aStatementType;
    }

    @Override
    public String getRowIdName()
    {
        return "rowid";
    }

    @Override
    public void setOptions(StatementOptions options)
        throws SQLException
    {
        // New options invalidate earlier work, so the executed flag, output-parameter flag,
        // routine id and text cache are reset and the next prepare and execute start over.
        super.setOptions(options);

        executed = false;
        hasOutputParams = false;
        routineId = -1;
        lastSqlText = "";
    }

    private final void executeWithKeyword(String keyword)
        throws SQLException, InformixException
    {
        // The routine signature is sent as SQL, and the id in the response is kept in routineId
        // for sendRoutine.
        String action = buildRoutineCall(keyword);

        activeStatement.sendSql(action, true);
        activeStatement.writePacket(12);
        activeStatement.flush();
        activeStatement.readResponse();
        routineId = activeStatement.resultId;
    }

    // Build "<keyword><routine name>(<param type>,...)" from the SQL text
    // and the declared parameter types.

    private final String buildRoutineCall(String keyword)
        throws SQLException
    {
        String action = keyword;
        String executedProcedure = sqlText.toLowerCase();
        // For example "execute procedure add_one(?)" finds " procedure " at 7, so start is 18 and
        // end, the first "(", is 25, giving add_one; with one INTEGER parameter and keyword
        // "function " the result is "function add_one(integer)". Without " procedure ", " function
        // " is searched instead.
        int start = executedProcedure.indexOf(" procedure ");

        if( start == -1 )
            start = executedProcedure.indexOf(" function ") + " function ".length();
        else
            start += " procedure ".length();

        int end = executedProcedure.indexOf("(");
        String name = sqlText.substring(start, end);

        action += name + "(";

        ColumnDescriptor descriptor = (ColumnDescriptor) columnDescriptors.getDescriptor(0);

        for( int n = 1 ; n <= paramCount ; n++ )
        {
            // Each parameter's column is looked up in mode 1 first, then in mode 2.
            BaseColumn column = descriptor.getColumn(n, 1);

            if( column == null )
                column = descriptor.getColumn(n, 2);

            action += toInformixTypeName(column.sqlType);

            if( n < paramCount )
                action += ",";
            else
                action += ")";
        }

        return action;
    }

    private final String toInformixTypeName(int sqlType)
    {
        String name;

        // Maps a JDBC type to the name used in the routine signature; BIT and BOOLEAN share
        // boolean, TIMESTAMP becomes datetime year to fraction(5), and every unlisted type falls
        // back to char.
        switch( sqlType )
        {
        case Types.LONGNVARCHAR:
        case Types.LONGVARCHAR:
            name = "lvarchar";
            break;

        case Types.NCHAR:
            name = "nchar";
            break;

        case Types.NVARCHAR:
            name = "nvarchar";
            break;

        case Types.BIT:
        case Types.BOOLEAN:
            name = "boolean";
            break;

        case Types.TINYINT:
        case Types.SMALLINT:
            name = "smallint";
            break;

        case Types.BIGINT:
            name = "int8";
            break;

        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
            name = "byte";
            break;

        case Types.CHAR:
            name = "char";
            break;

        case Types.NUMERIC:
            name = "numeric";
            break;

        case Types.DECIMAL:
            name = "decimal";
            break;

        case Types.INTEGER:
            name = "integer";
            break;

        case Types.FLOAT:
            name = "float";
            break;

        case Types.REAL:
            name = "real";
            break;

        case Types.DOUBLE:
            name = "double precision";
            break;

        case Types.VARCHAR:
            name = "varchar";
            break;

        case Types.DATE:
            name = "date";
            break;

        case Types.TIME:
            name = "time";
            break;

        case Types.TIMESTAMP:
            name = "datetime year to fraction(5)";
            break;

        case Types.BLOB:
            name = "blob";
            break;

        case Types.CLOB:
            name = "clob";
            break;

        case Types.NCLOB:
            name = "nclob";
            break;

        default:
            name = "char";
            break;
        }

        return name;
    }

    private final void readRowValues()
        throws SQLException, InformixException
    {
        int bytesRemaining = activeStatement.bytesTotal - activeStatement.bytesRead;
        ColumnDescriptor descriptor = (ColumnDescriptor) columnDescriptors.getDescriptor(0);
        int informixType;
        BaseColumn column;
        ColumnValue value;

        // Walks the declared parameters in order; a null descriptor slot consumes nothing from the
        // reader.
        for( int n = 0 ; n < paramCount ; n++ )
        {
            column = descriptor.columns[n];

            if( column != null )
            {
                // Each value starts with a type short masked to its low byte, then an indicator
                // short.
                informixType = activeStatement.reader.readShort() & 0xff;

                // an indicator of -1 marks a NULL value
                if( activeStatement.reader.readShort() == -1 )
                {
                    column.setObject(column.sqlType, null);
                    // A null value still carries one more short, which is skipped.
                    activeStatement.reader.readShort();
                }
                else
                {
                    value = column.getValue();

                    // The value holder is created from the wire type on first use and reused by
                    // the column afterwards.
                    if( value == null )
                    {
                        value = this.connection.createColumnValue(toValueType(informixType), column);
                        column.setValue(value);
                    }

                    readColumnValue(value, informixType);
                }
            }
        }
    }

    // Map an Informix wire type to the value type used by the connection.

    public int toValueType(int informixType)
        throws SQLException, InformixException
    {
        // Groups wire types to match readColumnValue's cases, with type 40 joining the string
        // group; any other type raises UNSUPPORTED_TYPE with SQLState HY000, as readColumnValue
        // does.
        switch( informixType )
        {
        case 0:
        case 13:
        case 15:
        case 16:
        case 40:
            return 10;

        case 1:
            return 3;

        case 2:
        case 6:
            return 4;

        case 3:
            return 7;

        case 4:
            return 6;

        case 5:
        case 8:
            return 8;

        case 7:
            return 11;

        case 10:
            return 13;

        case 17:
        case 18:
            return 5;

        case 45:
            return 9;

        default:
            throw session.errorHandler.createException(InformixLocalMessages.UNSUPPORTED_TYPE, null, "HY000");
        }
    }

    public void readColumnValue(ColumnValue value, int informixType)
        throws SQLException, InformixException
    {
        short length;
        long longValue;
        short multiplier;

        int precision;
        int scale;
        int rawLength;
        int digitCount;
        short exponentByte;
        int sign;
        int exponent;
        int digitPair;
        int highDigit;
        int lowDigit;
        StringBuilder buffer;
        BigDecimal unscaledValue;
        BigDecimal finalValue;
        int digitsNeeded;

        int days;
        long millis;
        Calendar theDate;

        short fields;
        short qualifier;
        int position;
        int year;
        int month;
        short day;
        short hour;
        short minute;
        short second;
        int fraction;

        byte flag;

        // Every value begins with an info short; only the decimal cases use it, taking the high
        // byte as precision and the low byte as scale, so 0x0A02 gives 10 and 2.
        short info = activeStatement.reader.readShort();

        switch( informixType )
        {
        case 0:
        case 13:
        case 15:
        case 16:
            length = activeStatement.reader.readShort();
            value.set(activeStatement.reader.readString(length));
            break;

        case 1:
            value.set(activeStatement.reader.readShort());
            break;

        case 2:
        case 6:
            value.setInt(activeStatement.reader.readInt());
            break;

        case 3:
            // Eight bytes read as a long are reinterpreted as IEEE double bits; case 4 does the
            // same with four bytes and a float.
            value.set(Double.longBitsToDouble(activeStatement.reader.readLong()));
            break;

        case 4:
            value.set(Float.intBitsToFloat(activeStatement.reader.readInt()));
            break;

        case 5:
        case 8:
            precision = info >> 8;
            scale = info & 0xff;

            // digitCount covers the exponent byte plus the digit-pair bytes. Example: length 3,
            // exponent byte 0xC1 and pairs 12 and 34; the set high bit makes the sign positive,
            // 0x41 - 64 gives exponent 1, the digits form 1234, and moving the point (2 - 1) * 2
            // places gives 12.34.
            digitCount = activeStatement.reader.readLength();
            rawLength = digitCount;
            exponentByte = activeStatement.reader.readTinyInt();
            digitCount--;

            // the high bit of the exponent byte holds the sign
            sign = ((exponentByte & 0x80) == 0) ? -1 : 1;
            exponent = exponentByte & 0x7f;

            if( sign < 0 )
                exponent ^= 0x7f;

            exponent -= 64;

            buffer = new StringBuilder((digitCount << 1) + 1);

            for( int n = 0 ; n < digitCount ; n++ )
            {
                digitPair = activeStatement.reader.readTinyInt();

                // Negative values store the exponent and each pair complemented: exponent byte
                // 0x3E becomes 0x41 after the XOR, so exponent 1, and pairs 87 and 66 become 12
                // and 33; 1233 plus 1, negated, is -1234, which gives -12.34.
                if( sign < 0 )
                    digitPair = 100 - digitPair - 1;

                highDigit = digitPair / 10;
                lowDigit = digitPair % 10;

                buffer.append(highDigit);
                buffer.append(lowDigit);
            }

            unscaledValue =  new BigDecimal(buffer.toString());

            if( sign < 0 )
                unscaledValue = unscaledValue.add(BigDecimal.valueOf(1L)).negate();

            // Rounding uses ROUND_FLOOR, so with a fixed scale of 1 the value 12.34 becomes 12.3
            // and -12.34 becomes -12.4.
            finalValue = unscaledValue.movePointLeft((digitCount - exponent) << 1);

            // Scale 255 means no fixed scale: only the significant fractional digits of the value
            // are kept, so the example keeps 12.34 and 12.3400 would too.
            if( scale == 255 )
            {
                // A whole number such as 1200 has a negative stripped scale, so Math.max keeps
                // scale 0.
                digitsNeeded = finalValue.stripTrailingZeros().scale();

                value.set(finalValue.setScale(Math.max(digitsNeeded, 0), BigDecimal.ROUND_FLOOR));
            }
            else
                value.set(finalValue.setScale(scale, BigDecimal.ROUND_FLOOR));

            // An odd rawLength is followed by one pad byte, which is consumed here.
            if( rawLength % 2 == 1 )
                activeStatement.reader.readByte();

            break;

        case 7:
            days = activeStatement.reader.readInt();
            // After the offset is subtracted the count is used as days from the Java epoch, and
            // the zone and DST offsets are removed so the Date lands on local midnight; 25569
            // gives one day, 86400000 ms, and 82800000 ms in a zone one hour ahead.
            days -= 25568;
            millis = days * 24L * 60L * 60L * 1000L;
            theDate = Calendar.getInstance();
            theDate.setTime(new Date(millis));
            millis = millis - theDate.get(Calendar.ZONE_OFFSET) - theDate.get(Calendar.DST_OFFSET);
            value.set(new Date(millis));
            break;

        case 10:
            fields = activeStatement.reader.readShort();
            qualifier = activeStatement.reader.readTinyInt();
            year = 0;
            month = 0;
            day = 1;
            hour = 0;
            minute = 0;
            second = 0;
            fraction = 0;
            // Fields are read from the qualifier position downward, one byte each, fields - 1
            // times; qualifier 195 with fields 4 reads hour, minute and second, so bytes 10, 30
            // and 15 give 10:30:15. Month is stored one lower than on the wire.
            position = qualifier;

            for( int n = 1 ; n < fields ; n++ )
            {
                switch( position )
                {
                case 190:
                    // Fraction parts arrive from 192 down: bytes 12, 34 and 56 give 120000000 +
                    // 3400000 + 56000 = 123456000.
                    fraction += activeStatement.reader.readTinyInt() * 1000;
                    break; // fraction

                case 191:
                    fraction += activeStatement.reader.readTinyInt() * 100000;
                    break; // fraction

                case 192:
                    fraction = activeStatement.reader.readTinyInt() * 10000000;
                    break; // fraction

                case 193:
                    second = activeStatement.reader.readTinyInt();
                    break; // second

                case 194:
                    minute = activeStatement.reader.readTinyInt();
                    break; // minute

                case 195:
                    hour = activeStatement.reader.readTinyInt();
                    break; // hour

                case 196:
                    day = activeStatement.reader.readTinyInt();
                    break; // day

                case 197:
                    month = activeStatement.reader.readTinyInt() - 1;
                    break; // month

                case 198:
                    year += activeStatement.reader.readTinyInt();
                    break; // year

                case 199:
                    year = activeStatement.reader.readTinyInt() * 100;
                    break; // year

                default:
                    activeStatement.reader.readTinyInt();
                    break;
                }

                position--;
            }

            // Together with the qualifier byte the fields bytes have been read, so an odd count is
            // followed by a pad byte.
            if( fields % 2 == 1 )
                activeStatement.reader.readTinyInt();

            value.set( new DateTimeValue(year, month, day, hour, minute, second, fraction, null) );
            break;

        case 17:
        case 18:
            // The first unsigned int is the low word and the second is shifted up 32 bits, and
            // their sum is scaled by the short read before them.
            multiplier = activeStatement.reader.readShort();
            value.set((activeStatement.reader.readUnsignedInt()
                    + (activeStatement.reader.readUnsignedInt() << 32)) * multiplier);
            break;

        case 40:
            longValue = activeStatement.reader.readLong();
            value.set(activeStatement.reader.readString((int) longValue));
            break;

        case 45:
            // A long is skipped, then the first byte decides the value, 1 giving true and anything
            // else false, and a second byte is skipped.
            activeStatement.reader.readLong();
            flag = activeStatement.reader.readByte();
            activeStatement.reader.readByte();

            if( flag == 1 )
            {
                value.setBoolean(true);
                break;
            }

            value.setBoolean(false);
            break;

        default:
            throw session.errorHandler.createException(InformixLocalMessages.UNSUPPORTED_TYPE, null, "HY000");
        }
    }

    //////////////////////////////////////////////////////////////////
    // INTERNAL CLASS: SERIAL VALUE CURSOR
    //
    // Single-row cursor that returns the SERIAL value for column 1
    // when it is set, and the SERIAL8 value otherwise.
    //////////////////////////////////////////////////////////////////

    class SerialValueCursor extends ResultCursor
    {
        boolean done = false;

        @Override
        public boolean next(int offset)
            throws SQLException
        {
            // offset is ignored; the cursor yields exactly one row.
            if( done )
                return false;
            else
            {
                done = true;
                return true;
            }
        }

        @Override
        public ColumnValue getValue(int ord, int valueType)
            throws SQLException
        {
            // Column 1 returns the SERIAL value as value type 4 only when it is non-zero; every
            // other request, including column 1 with a zero SERIAL, returns the SERIAL8 value as
            // type 5.
            if( ord == 1 && InformixStatementExecutor.this.serialValue.longValue() != 0L )
                return InformixStatementExecutor.this.connection.createValue(4, ValueFlags.DEFAULT, InformixStatementExecutor.this.serialValue);
            else
                return InformixStatementExecutor.this.connection.createValue(5, ValueFlags.DEFAULT, InformixStatementExecutor.this.serial8Value);
        }

        @Override
        public void close()
            throws SQLException
        { }
    }

    //////////////////////////////////////////////////////////////////
    // CHANGE THE STATEMENT'S CONNECTION ASSIGNMENT
    //////////////////////////////////////////////////////////////////

    @Override
    public void setConnection(BaseConnection2 connection)
    {
        this.connection = (InformixImplConnection) connection;
        // The session comes from the new connection, and the handle, executed flag and cached text
        // are dropped so the next prepare sends the SQL on that session.
        session = ( (InformixImplConnection) connection).session;
        activeStatement = null;
        executed = false;
        lastSqlText = "";
    }
}

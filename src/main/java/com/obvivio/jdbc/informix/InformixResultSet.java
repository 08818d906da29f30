/*
 * Serves the rows of a forward-only result over the statement's packet stream and turns each raw
 * column into the value kind a caller asks for. setRowSource must run first, since next,
 * getColumnValue and getState take the executor and error handler from it. When the executor has
 * output parameters, next decodes them all in one pass and getColumnValue hands them back
 * directly. Otherwise next fetches a row, and getColumnValue loads it and converts its raw value
 * by type code. The spool methods save and restore large object locators as raw bytes.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informixbase.ColumnValue;
import com.obvivio.jdbc.informixbase.ResultSetImplementation;
import com.obvivio.jdbc.informixbase.RowBuffer;
import com.obvivio.jdbc.informixbase.ErrorHandler;
import com.obvivio.jdbc.informixbase.BlobImplementation;
import com.obvivio.jdbc.informixbase.ClobImplementation;
import com.obvivio.jdbc.informixbase.ResultFactory;
import com.obvivio.jdbc.informix.sqli.PacketWriter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class InformixResultSet extends ResultSetImplementation
{
    private static String footprint = "$Revision: #1 $";

    ErrorHandler errorHandler;

    List rows;

    int position = 0;

    PacketWriter statement;

    private int resultType;

    private int concurrency;

    RowBuffer rowBuffer;
	
	int fetchCount;
	
	boolean finished;

    public InformixResultSet( PacketWriter statement, int resultType,
                              int concurrency )
    {
        this.statement = statement;
        this.resultType = resultType;
        this.concurrency = concurrency;
        this.statement.autoClose = false;
        rows = null;
    }

	/** {@inheritDoc} */
    @Override
    public void setRowSource( ResultFactory rs )
    {
        super.setRowSource( rs );
        // Set only once the row source is set, so errorHandler stays null until this runs.
        errorHandler = super.baseErrorHandler;
    }

    /** {@inheritDoc} */
    @Override
    public void flush() throws SQLException
    {
        statement.flush();
    }

    /** {@inheritDoc} */
    @Override
    public void detach() throws SQLException
    {
        // Afterwards setFetchSize does nothing; next, flush, getColumnValue and the spool read
        // methods use statement and so must not be called after detaching.
        statement = null;
    }

    final InformixStatementExecutor getState()
    {
        // The cast requires the row source given to setRowSource to be an
        // InformixStatementExecutor.
        return (InformixStatementExecutor) super.rowSource;
    }

    /** {@inheritDoc} */
    @Override
    public boolean next( final int offset ) throws SQLException
    {
        // case stored procedure output parameters,
        // unwrap the results immediately
		final InformixStatementExecutor executor = (InformixStatementExecutor) super.rowSource;
        if ( executor.hasOutputParams)
        {
			// Output parameters come back as a single row: with two parameters the first call
			// decodes both, sets outputParametersRead and returns true, and every later call
			// returns false; a count of zero returns false at once.
			if( statement.outputParameterCount > 0 && !statement.outputParametersRead )
			{
				for ( int i = 1; i <= statement.outputParameterCount; i++ )
				{
					// Parameter columns are taken from index 1 up to the count inclusive, in the
					// order their values arrive on the reader.
					final InformixColumn child = (InformixColumn) executor.activeStatement.columns.get( i );
					try
					{
						// Each value starts with a type byte and a second byte. A second byte of -1
						// marks null, and one more byte follows that is skipped. Otherwise the type
						// is passed on to decode the value.
						int type = statement.reader.readByte() & 0xFF;
						if ( statement.reader.readByte() == -1 )
						{
							child.columnValue.setValue( child.valueType, null );
							statement.reader.readByte();
						}
						else
						{
							executor.readColumnValue( child.columnValue, type );
						}
					}
					catch ( InformixException ex )
					{
						throw errorHandler.toSQLException( ex );
					}
				}
				statement.readEnd();
				statement.outputParametersRead = true;
				return true;
			}
			else
			{
            	return false;
			}
        }
        else
        {
            try
            {
                boolean hasRows = false;
				// With a non-zero maxRows and fetching not yet finished, ServerInfo.fetchNext
				// drives the fetch with this result set; otherwise the statement reads its next
				// row directly.
				if( executor.maxRows != 0 && !finished )
				{
					hasRows = ServerInfo.fetchNext( this );
				}
				else
				{
					hasRows = statement.fetchNextRow();
				}
				
                return hasRows;
            }
            catch ( InformixException ex )
            {
                throw errorHandler.toSQLException( ex );
            }
        }

    }

    /** {@inheritDoc} */
    @Override
    public ColumnValue getColumnValue( int columnIndex, int valueType )
        throws SQLException
    {

        final InformixStatementExecutor executor = (InformixStatementExecutor) super.rowSource;
		final InformixColumn field = (InformixColumn) executor.activeStatement.columns
                .get( columnIndex );

        if ( executor.hasOutputParams )
        {
            // Output parameter values were already decoded by next, so no row is loaded and the
            // stored value is returned whatever valueType is asked for.
            return field.columnValue;
        }

        statement.loadCurrentRow();
        try
        {
            if ( field.rawValue == null )
            {
                field.columnValue.setValue( field.valueType, null );
            }
            else if ( field.typeCode == 7 && valueType == 10 )
            {
                // Type code 7 holds a Date; when kind 10 is asked for, the context's date
                // converter formats it, and a null result falls back to the raw Date under the
                // field's own value kind.
                String text = statement.getExecutionContext().getDateConverter()
                    .formatDate( (Date) field.rawValue, null );
                if ( text == null )
                {
                    field.columnValue.setValue( field.valueType, field.rawValue );
                }
                else
                {
                    field.columnValue.setValue( 10, text );
                }
            }
            else if ( field.typeCode == 12 )
            {
                // Each call wraps rawValue in a new ChunkedInputStream over the executor; kind 15
                // gets an NClob, and any other kind gets a Clob stored as kind 18.
                if ( valueType == 15 )
                {
                    field.columnValue.setValue( 15, executor.context.lobManager
                                                   .createNClob( new ChunkedInputStream(
                                                                                  executor,
                                                                                  (byte[]) field.rawValue ) ) );
                }
                else
                {
                    field.columnValue.setValue( 18, executor.context.lobManager
                                                  .createClob( new ChunkedInputStream(
                                                                                 executor,
                                                                                 (byte[]) field.rawValue ) ) );
                }
            }
            else if ( field.typeCode == 11 )
            {
                field.columnValue.setValue( 14, new ChunkedInputStream( executor,
                                                                            (byte[]) field.rawValue ) );
            }
			else if( field.typeCode == 44 )
			{
				// Type code 44 carries locator bytes: extended type 11 gets a character locator
				// under kind 20, and every other extended type gets a binary locator under kind
				// 19.
				if( field.extendedTypeId == 11 )
				{
					field.columnValue.setValue( 20 , new InformixClobLocator( 
								executor.context, (byte[]) field.rawValue ) );
				}
				else
				{
					field.columnValue.setValue( 19 , new InformixBlobLocator( 
						executor.context, (byte[]) field.rawValue  ) );
				}
			}
            else
            {
                field.columnValue.setValue( field.valueType, field.rawValue );
            }
            return field.columnValue;
        }
        catch ( InformixException ex )
        {
            throw errorHandler.toSQLException( ex );
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getResultSetType()
    {
        // Forward-only whatever resultType the constructor received.
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    /** {@inheritDoc} */
    @Override
    public int getFetchMode()
    {
        return 2;
    }

    /** {@inheritDoc} */
    @Override
    public void setFetchSize( int fetchSize )
    {
        if ( statement != null )
        {
            statement.setFetchSize( fetchSize );
        }
    }
    
	@Override
	public void writeDescriptor( RandomAccessFile spool, BlobImplementation blob ) throws SQLException, IOException
	{
		// The cast throws ClassCastException for any blob that is not an InformixBlobLocator.
		byte[] locator = ((InformixBlobLocator) blob).getLocator();
		spool.write( locator );
	}

	@Override
	public BlobImplementation readDescriptor( RandomAccessFile spool ) throws SQLException, IOException
	{
		// Reads a fixed 56-byte block from the spool's current position, so the spool must sit at
		// locator bytes written by writeDescriptor.
		byte[] bytes = new byte[56];
		spool.read( bytes );
		InformixBlobLocator locator = new InformixBlobLocator( statement.getExecutionContext(), bytes );
		return locator;
	}
	
	@Override
	public void writeLob( RandomAccessFile spool, ClobImplementation lob ) throws SQLException, IOException
	{
		byte[] locator = ((InformixClobLocator) lob).getLocator();
		spool.write( locator );
	}

	@Override
	public ClobImplementation readLob( RandomAccessFile spool ) throws SQLException, IOException
	{
		// Same fixed-size read as readDescriptor, here paired with writeLob and wrapped as a
		// character locator.
		byte[] bytes = new byte[56];
		spool.read( bytes );
		InformixClobLocator locator = new InformixClobLocator( statement.getExecutionContext(), bytes );
		return locator;
	}
}

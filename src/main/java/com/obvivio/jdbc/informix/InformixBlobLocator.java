/*
 * Reads, measures, writes and truncates a binary LOB through its server locator. Each method opens
 * a descriptor through the session's request helpers, seeks or acts on it, and closes it in a
 * finally block, so no descriptor outlives the call. Server failures arrive as InformixException
 * and are turned into SQLException by the inherited error handler.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informixbase.BlobImplementation;
import com.obvivio.jdbc.informix.sqli.ExecutionContext;
import com.obvivio.jdbc.informix.sqli.MessageHeader;
import com.obvivio.jdbc.informix.sqli.PacketWriter;

import java.sql.SQLException;

/**
 * Binary LOB reached through a server-side locator, the byte twin of InformixClobLocator: every
 * operation opens its own descriptor on the locator and closes it before returning.
 */
public class InformixBlobLocator extends BlobImplementation
{
	private static String footprint = "$Revision: #1 $";

	/**
	 * Locator bytes the server gave for this LOB; each open sends them back.
	 */
	byte[] locator;
	/**
	 * The session's request helper, shared with every other user of the same session.
	 */
	MessageHeader handle;
	PacketWriter statement;

	public InformixBlobLocator( ExecutionContext context, byte[] locator )
	{
		super( context.connection );
		this.locator = locator;
		this.handle = context.getMessageHeader();
		// A writer of its own carries each request and holds the server's answer.
		this.statement = new PacketWriter( context, null );
	}

	public byte[] getLocator(){ return locator;}

	@Override
	public int readBytes( byte[] buf, int offset, long beginIndex, int toRead )
		throws SQLException
	{
		try
		{
			// Mode 4 opens for reading.
			int fd = MessageHeader.openLargeObject( handle, statement, locator, 4 );
			try
			{
				// Seeks to beginIndex, then returns the count the server reports, which may be
				// less than toRead.
				MessageHeader.seekLargeObject( handle, statement, fd, beginIndex );
				return MessageHeader.readLargeObject( handle, statement, fd, buf, offset, toRead );
			}
			finally
			{
				// Runs even when the seek or read throws, so the descriptor is always released.
				MessageHeader.closeLargeObject( handle, statement, fd );
			}
		}
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
	}

	@Override
	public long length() throws SQLException
	{
		try
		{
			int fd = MessageHeader.openLargeObject( handle, statement, locator, 4 );
			byte[] status;
			try
			{
				// The status block is fetched before the close and read after it.
				status = MessageHeader.statLargeObject( handle, statement, fd );
			}
			finally
			{
				MessageHeader.closeLargeObject( handle, statement, fd );
			}
			// the length is held big-endian in bytes 8 to 11 of the status data
			return ((status[8] & 0xFF) << 24) + ((status[9] & 0xFF) << 16) + ((status[10] & 0xFF) << 8) + (status[11] & 0xFF);
		}
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
	}

	@Override
	public int writeBytes( long beginIndex, byte[] buf, int offset, int toWrite )
		throws SQLException
	{
		try
		{
			// Mode 8 opens for writing.
			int fd = MessageHeader.openLargeObject( handle, statement, locator, 8 );
			try
			{
				MessageHeader.seekLargeObject( handle, statement, fd, beginIndex );
				// The server's reply to the write is what is returned.
				return MessageHeader.writeLargeObject( handle, statement, fd, buf, offset, toWrite );
			}
			finally
			{
				MessageHeader.closeLargeObject( handle, statement, fd );
			}
		}
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
	}

	@Override
	public void truncate( long len ) throws SQLException
	{
		try
		{
			int fd = MessageHeader.openLargeObject( handle, statement, locator, 8 );
			try
			{
				// Sets the LOB's length to len through the open descriptor.
				MessageHeader.truncateLargeObject( handle, statement, fd, len );
			}
			finally
			{
				MessageHeader.closeLargeObject( handle, statement, fd );
			}
		}
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
	}

	/** Nothing is held open between calls. */
	@Override
	public void close() throws SQLException
	{
	}
}

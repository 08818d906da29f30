/*
 * Reads, writes, measures and truncates a character large object on the server, reached only
 * through its locator bytes. Every operation opens a fresh descriptor with
 * MessageHeader.openLargeObject, does its seek and transfer over the shared message header and
 * packet writer, and closes the descriptor in a finally block. No descriptor outlives a call, so
 * close has nothing to release.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.ByteCharConverter;
import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informixbase.ClobImplementation;
import com.obvivio.jdbc.informix.sqli.ExecutionContext;
import com.obvivio.jdbc.informix.sqli.MessageHeader;
import com.obvivio.jdbc.informix.sqli.PacketWriter;

import java.sql.SQLException;

public class InformixClobLocator extends ClobImplementation
{

	private static String footprint = "$Revision: #1 $";

	ExecutionContext context;
	/**
	 * Server-issued locator for the object; it is passed to every open call and returned by
	 * getLocator for spooling.
	 */
	byte[] locator;
	MessageHeader handle;
	PacketWriter statement;
	/**
	 * Holds the status data from the most recent length call; only length writes or reads it.
	 */
	byte[] lobData = null;
	
	public InformixClobLocator( ExecutionContext context, byte[] locator )
	{
		super( context.connection );
		this.context = context;
		this.locator = locator;
		this.handle = context.getMessageHeader();
		this.statement = new PacketWriter( context, null );
	}
	
	public byte[] getLocator(){ return locator;}

	@Override
	public int readChars( char[] buf, int offset, long beginIndex, int toRead )
		throws SQLException
	{

		try
		{
			// Chars and bytes are counted one to one: the count of bytes actually read is both the
			// number of chars stored and the return value, so a request of 10 that gets 6 bytes
			// fills buf[offset] to buf[offset+5] and returns 6.
			int fd = MessageHeader.openLargeObject( handle, statement, locator, 4 );
			
			try
			{
				MessageHeader.seekLargeObject( handle, statement, fd, beginIndex );
				
				byte[] b = new byte[toRead];
				int bytesRead = MessageHeader.readLargeObject(handle, statement, fd, b , 0, toRead);
				ByteCharConverter.bytesToChars(b, 0, buf, offset, bytesRead );
				
				return bytesRead;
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
	public long length() throws SQLException
	{
		try
		{
			int fd = MessageHeader.openLargeObject( handle, statement, locator, 4 );

			try
			{
				lobData =  MessageHeader.statLargeObject( handle, statement, fd );
			}
			finally
			{
				MessageHeader.closeLargeObject( handle, statement, fd );
			}
			
			// the length is held big-endian in bytes 8 to 11 of the status data
			return  ( ((lobData[8] & 0xFF) << 24) + ((lobData[9] & 0xFF) << 16) + ((lobData[10] & 0xFF) << 8) + (lobData[11] & 0xFF));
			
		}		
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
		
	}

	@Override
	public void close() throws SQLException
	{
	}
	
	@Override
	public int writeChars( long beginIndex, char[]buf, int offset, int toWrite)
		throws SQLException
	{
		try
		{
			// Uses mode 8, the same mode truncate opens with, where readChars and length use mode
			// 4.
			int fd = MessageHeader.openLargeObject( handle, statement, locator, 8 );
			
			try
			{
				MessageHeader.seekLargeObject( handle, statement, fd, beginIndex );
				
				byte[] b = new byte[toWrite];
				ByteCharConverter.charsToBytes(buf, offset, b, 0, toWrite);
				int bytesWritten = MessageHeader.writeLargeObject( handle, statement, fd, b, 0, toWrite );
				
				return  bytesWritten;
			}
			finally
			{
				MessageHeader.closeLargeObject(handle, statement, fd);
			}
		}
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
		
	}

	@Override
	public void truncate(long len) throws SQLException
	{
		try
		{
			// opened for writing, as writeChars opens it
			int fd = MessageHeader.openLargeObject( handle, statement, locator, 8 );

			try
			{
				MessageHeader.truncateLargeObject( handle, statement, fd, len);
			}
			finally
			{
				MessageHeader.closeLargeObject(handle, statement, fd);
			}
		}		
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
		
	}
}

package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.InformixException;
import com.obvivio.jdbc.informixbase.BlobImplementation;
import com.obvivio.jdbc.informix.sqli.ExecutionContext;
import com.obvivio.jdbc.informix.sqli.MessageHeader;
import com.obvivio.jdbc.informix.sqli.PacketWriter;

import java.sql.SQLException;

/**
 * Binary LOB reached through a server-side locator. Every operation opens its own descriptor on
 * the locator and closes it before returning, so no descriptor outlives a call.
 */
public class InformixBlobLocator extends BlobImplementation
{

	private static String footprint = "$Revision: #1 $";

	ExecutionContext connection;
	byte[] locator;
	MessageHeader handle;
	PacketWriter statement;
	byte[] lobData = null;
	
	public InformixBlobLocator( ExecutionContext connection, byte[] locator )
	{
		super( connection.session );
		this.connection = connection;
		this.locator = locator;
		this.handle = connection.getMessageHeader();
		this.statement = new PacketWriter( connection, null );
	}
	
	public byte[] getLocator(){ return locator;}

	@Override
	public int readBytes( byte[] buf, int offset, long beginIndex, int toRead )
		throws SQLException
	{

		int fd = -1;
		
		try
		{
			
			if( fd == -1 )
			{
				fd = MessageHeader.openLargeObject( handle, statement, locator, 4 );
			}
			
			// The position belongs to the descriptor just opened, so it is set again on every call
			// before reading.
			MessageHeader.seekLargeObject( handle, statement, fd, beginIndex );
			
			int bytesRead = MessageHeader.readLargeObject(handle, statement, fd, buf, offset, toRead);
			MessageHeader.closeLargeObject( handle, statement, fd );
			
			return bytesRead;
		}		
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
		
	}

	@Override
	public long length() throws SQLException
	{
		int fd = -1;
		
		try
		{
			
			if( fd == -1 )
			{
				fd = MessageHeader.openLargeObject( handle, statement, locator, 4 );
			}

			// For example, status bytes 8 to 11 of 00 00 01 00 give a length of 256.
			lobData =  MessageHeader.statLargeObject( handle, statement, fd );
			MessageHeader.closeLargeObject( handle, statement, fd );
			
			// the length is held big-endian in bytes 8 to 11 of the status data
			return  ( ((lobData[8] & 0xFF) << 24) + ((lobData[9] & 0xFF) << 16) + ((lobData[10] & 0xFF) << 8) + (lobData[11] & 0xFF));
			
		}		
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
		
	}

	/**
	 * Nothing is held open between calls, because each method closes the descriptor it opened.
	 */
	@Override
	public void close() throws SQLException
	{
	}
	
	@Override
	public int writeBytes( long beginIndex, byte[] buf, int offset, int toWrite)
		throws SQLException
	{
		int fd = -1;
		
		try
		{
			
			if( fd == -1 )
			{
				fd = MessageHeader.openLargeObject( handle, statement, locator, 8 );
			}
			
			MessageHeader.seekLargeObject( handle, statement, fd, beginIndex );
			
			int bytesWritten = MessageHeader.writeLargeObject( handle, statement, fd, buf, offset, toWrite );
			MessageHeader.closeLargeObject(handle, statement, fd);
			
			return  bytesWritten;
		}
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
		
	}

	@Override
	public void truncate(long len) throws SQLException
	{
		int fd = -1;
		
		try
		{
			
			if( fd == -1 )
			{
				fd = MessageHeader.openLargeObject( handle, statement, locator, 4 );
			}

			MessageHeader.truncateLargeObject( handle, statement, fd, len);
			MessageHeader.closeLargeObject(handle, statement, fd);
			
			return  ;
			
		}		
		catch ( InformixException ex )
		{
			throw super.errorHandler.toSQLException( ex );
		}
		
	}
}

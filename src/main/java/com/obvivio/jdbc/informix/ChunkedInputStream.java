/*
 * Fetches a whole value from the server on the first read and then serves it from memory.
 * fetchData sends one request built from the stored request bytes, flushes it, reads
 * length-prefixed chunks until a zero-length one arrives, and joins them into a single array. Both
 * read methods trigger that fetch once and then copy from the array, advancing readPos. The
 * connection's reader and writer come from the executor's session when the stream is constructed.
 * close marks the stream as fetched and used up, so no request is sent after it.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.InformixException;
import com.obvivio.informixutil.PacketControl;
import com.obvivio.informixutil.PacketOutput;
import com.obvivio.jdbc.informix.sqli.ExecutionContext;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ChunkedInputStream extends InputStream
{
  private static String footprint = "$Revision: #1 $";
  private InformixStatementExecutor executor;
  private ExecutionContext session;
  protected PacketControl reader;
  protected PacketOutput writer;
  private byte[] request;
  private byte[] data;
  /**
   * True once a fetch has started or the stream is closed; both read methods check it, so the
   * request is sent at most once.
   */
  private boolean fetched;
  private int dataLength;
  private int readPos;

  ChunkedInputStream(InformixStatementExecutor executor, byte[] request)
  {
    this.executor = executor;
    this.request = request;
    this.session = executor.session;
    this.reader = this.session.getControl();
    this.writer = this.session.getOutput();
    this.dataLength = 0;
    this.readPos = 0;
    this.fetched = false;
    this.data = null;
  }

  private final void fetchData()
    throws InformixException, SQLException
  {
    // Set before sending, so a failed fetch is not retried: the read that fetches throws, later
    // reads find no data and return -1.
    this.fetched = true;
    // The request body is framed between writePacket(4) and writePacket(12) on the active
    // statement, and flush sends it before any reply is read.
    this.executor.activeStatement.writePacket(4);

    this.writer.writeShort(38);
    this.writer.writeBytes(this.request, 0, this.request.length);

    this.executor.activeStatement.writePacket(12);
    this.writer.flush();

    int size = 0;
    int cursor = 0;
    List packets = null;
    // Read length-prefixed chunks until a zero-length chunk ends the data.
    while (true) {
      // The first short of each chunk header is discarded; only the second gives the chunk length.
      this.reader.readShort();
      short chunkSize = this.reader.readShort();
      if (chunkSize == 0) {
        break;
      }
      if (packets == null) {
        packets = new ArrayList();
      }
      byte[] chunkData = new byte[chunkSize];
      this.reader.readBytes(chunkData, 0, chunkSize);
      packets.add(chunkData);
      // Odd-length chunks are followed by a pad byte.
      if (chunkSize % 2 == 1) {
        this.reader.readByte();
      }
      size += chunkSize;
    }

    // The request is completed after the terminating chunk and before the pieces are assembled.
    this.executor.activeStatement.completeRequest();
    // Set only once the whole value has arrived, so a failed fetch leaves no length without data.
    this.dataLength = size;
    this.data = new byte[this.dataLength];
    // For an empty value, packets is still null, so the copy is skipped; data becomes a
    // zero-length array and reads return -1.
    if (this.dataLength != 0) {
      size = packets.size();
      cursor = 0;
      // Example: chunks of 3 and 5 bytes give size 8 and are copied to offsets 0 and 3.
      for (int i = 0; i < size; ++i) {
        byte[] chunkData = (byte[])packets.get(i);
        System.arraycopy(chunkData, 0, this.data, cursor, chunkData.length);
        cursor += chunkData.length;
      }
    }
  }

  @Override
  public int read() throws IOException
  {
    try
    {
      if (!(this.fetched))
        fetchData();
    }
    catch (SQLException ex) {
      // Callers see only IOException: SQL errors are wrapped with their cause kept, and
      // InformixException converts itself.
      throw new IOException(ex.getMessage(), ex);
    }
    catch (InformixException ex) {
      throw ex.toIOException();
    }
    if (this.readPos >= this.dataLength) {
      return -1;
    }
    // Masking maps bytes to 0..255, so 0xFF returns 255 and cannot be mistaken for the -1 end
    // marker.
    return this.data[(this.readPos++)] & 0xFF;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException
  {
    try
    {
      if (!(this.fetched))
        fetchData();
    }
    catch (SQLException ex) {
      throw new IOException(ex.getMessage(), ex);
    }
    catch (InformixException ex) {
      throw ex.toIOException();
    }
    if (this.readPos >= this.dataLength)
      return -1;
    // Example: with 10 bytes left and len 4096, 10 bytes are copied and the next call returns -1.
    if (len > this.dataLength - this.readPos) {
      len = this.dataLength - this.readPos;
    }
    System.arraycopy(this.data, this.readPos, buf, off, len);
    this.readPos += len;
    return len;
  }

  @Override
  public void close()
  {
    // If the stream is closed before any read, dataLength is 0, so later reads send nothing and
    // return -1.
    this.fetched = true;
    this.readPos = this.dataLength;
  }
}

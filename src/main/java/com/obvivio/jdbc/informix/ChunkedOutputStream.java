/*
 * Buffers written bytes and sends them through the PacketOutput as chunks, each a short 39, a
 * short length and the bytes themselves. Full chunks are always 32000 bytes. close sends the
 * remaining partial chunk, padded when its length is odd, and then a zero-length chunk that ends
 * the data. The stream never flushes the PacketOutput itself.
 */
package com.obvivio.jdbc.informix;

import com.obvivio.informixutil.InformixException;
import com.obvivio.informixutil.PacketOutput;

import java.io.IOException;
import java.io.OutputStream;

public class ChunkedOutputStream extends OutputStream
{
  private static String footprint = "$Revision: #1 $";
  /**
   * Holds the pending partial chunk; count is how full it is and stays below 32000 between calls.
   */
  private byte[] buffer = new byte[32000];
  private int count = 0;
  private boolean closed = false;
  PacketOutput out;

  ChunkedOutputStream(PacketOutput out) {
    this.out = out;
  }

  @Override
  public void write(int b) throws IOException {
    try {
      // When this byte completes a chunk, the 31999 buffered bytes and b are written out together
      // as one 32000-byte chunk.
      if (this.count + 1 == 32000) {
        this.out.writeShort(39);
        this.out.writeShort(32000);
        this.out.writeBytes(this.buffer, 0, this.count);
        this.out.writeByte(b);
        this.count = 0;
      }
      else {
        this.buffer[(this.count++)] = (byte)b;
      }
    }
    catch (InformixException ex) {
      throw ex.toIOException();
    }
  }

  @Override
  public void write(byte[] bytes, int off, int length)
    throws IOException
  {
    try
    {
      // Top up a partly filled buffer to one full, even-length chunk from the caller's bytes, also
      // when they fill it exactly.
      if ((this.count != 0) && (length + this.count >= 32000))
      {
        this.out.writeShort(39);
        this.out.writeShort(32000);
        this.out.writeBytes(this.buffer, 0, this.count);
        // Example: with count 100 and length 40000, this chunk takes 31900 of the caller's bytes;
        // the other 8100 are buffered.
        this.out.writeBytes(bytes, off, 32000 - this.count);
        off += 32000 - this.count;
        length -= 32000 - this.count;
        this.count = 0;
      }
      // Each remaining whole chunk is sent straight from the caller's array, without copying.
      while (length >= 32000)
      {
        this.out.writeShort(39);
        this.out.writeShort(32000);
        this.out.writeBytes(bytes, off, 32000);
        off += 32000;
        length -= 32000;
      }
      if (length > 0) {
        // A remainder under 32000 bytes waits in the buffer for a later write or close.
        System.arraycopy(bytes, off, this.buffer, this.count, length);
        this.count += length;
      }
    } catch (InformixException ex) {
      throw ex.toIOException();
    }
  }

  @Override
  public void close() throws IOException {
    // A second close sends nothing.
    if (this.closed)
      return;
    this.closed = true;
    try {
      if (this.count > 0) {
        this.out.writeShort(39);
        this.out.writeShort(this.count);
        this.out.writeBytes(this.buffer, 0, this.count);
        // Odd-length chunks are padded with a zero byte.
        if (this.count % 2 == 1)
          this.out.writeByte(0);
      }
      // A zero-length chunk marks the end of the data.
      this.out.writeShort(39);
      this.out.writeShort(0);
    } catch (InformixException ex) {
      throw ex.toIOException();
    }
  }
}

/*
 * Holds four int state words, a two-int count and a 64-byte buffer, all allocated zeroed.
 */
package com.obvivio.informixutil.encrypt;

public class MD4Context
{
  public int state[] = null;
  public int count[] = null;
  byte buffer[] = null;

  public MD4Context()
  {
    state = new int[4];
    count = new int[2];
    buffer = new byte[64];
  }
}

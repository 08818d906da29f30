package com.obvivio.informixutil;

/**
 * One byte per character: each byte is the character's code from 0 to 255.
 */
public class ByteCharConverter
{
    private static String footprint = "$Revision: #1 $";

    public static void bytesToChars(byte[] b, int bOffset, char[] c, int cOffset, int count)
    {
        for (int i = 0; i < count; i++)
            c[cOffset + i] = (char) (b[bOffset + i] & 0xFF);
    }

    public static void charsToBytes(char[] c, int cOffset, byte[] b, int bOffset, int count)
    {
        for (int i = 0; i < count; i++)
            b[bOffset + i] = (byte) c[cOffset + i];
    }
}

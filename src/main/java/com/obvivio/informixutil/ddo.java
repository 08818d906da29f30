package com.obvivio.informixutil;

/**
 * Assertion helper: fails with the message when the condition does not hold.
 */
public class ddo
{
    public static void a(String message, boolean condition)
    {
        if (!condition)
            throw new AssertionError(message);
    }
}

package com.obvivio.jdbc.extensions;

/**
 * A bulk loader bound to one connection, as DDBulkLoadFactory hands it out.
 */
public interface DDBulkLoad
{
}

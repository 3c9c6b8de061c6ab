/*
 * Checked exception for failed HTTP requests, optionally wrapping the underlying cause.
 */
package com.fenletix.commons.http;

public class ConnectionException extends Exception
{
    public ConnectionException( String msg )
    {
        super( msg );
    }

    public ConnectionException( String msg, Exception ex )
    {
        super( msg, ex );
    }
}

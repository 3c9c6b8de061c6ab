/*
 * Unchecked OATH error. Its message can be built with String.format from a template and arguments,
 * optionally together with a cause.
 */
package com.fenletix.commons.oath;

public class OATHException extends RuntimeException
{
    public OATHException( String msg )
    {
        super( msg );
    }

    public OATHException( String msgTemp, Object... args )
    {
        super( String.format( msgTemp, args ) );
    }

    public OATHException( String msgTemp, Throwable ex, Object... args )
    {
        super( String.format( msgTemp, args ), ex );
    }
}

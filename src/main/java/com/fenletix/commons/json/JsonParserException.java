/*
 * Unchecked exception for JSON parsing failures, taking a message and an underlying cause.
 */
package com.fenletix.commons.json;

public class JsonParserException extends RuntimeException
{
    public JsonParserException( String msg, Exception ex )
    {
        super( msg, ex );
    }
}

/*
 * Unchecked exception for a failed actions request, with a message and an optional underlying
 * cause.
 */
package com.fenletix.onetouch.pki;

public class GetProfileActionsException extends RuntimeException
{
    public GetProfileActionsException(String message)
    {
        super(message);
    }

    public GetProfileActionsException(String message, Exception e)
    {
        super(message, e);
    }
}

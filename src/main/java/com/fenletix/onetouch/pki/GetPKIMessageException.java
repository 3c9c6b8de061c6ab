/*
 * Unchecked exception for a PKI message fetch or parse that failed, with an optional cause.
 */
package com.fenletix.onetouch.pki;

public class GetPKIMessageException extends RuntimeException
{
    public GetPKIMessageException(String message)
    {
        super(message);
    }

    public GetPKIMessageException(String message, Exception e)
    {
        super(message, e);
    }
}

/*
 * Unchecked exception that JWT throws for parse, encoding and signing failures.
 */
package com.fenletix.commons.crypto;

public class JWTException extends RuntimeException
{
    public JWTException(Exception e)
    {
        super(e);
    }

    public JWTException(String message)
    {
        super(message);
    }

}

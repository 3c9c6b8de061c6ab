/*
 * Checked exception wrapping JCA failures from key, signing and cipher operations.
 */
package com.fenletix.commons.crypto;

public class RSAException extends Exception
{
    public RSAException(String message, Exception e)
    {
        super(message, e);
    }
}

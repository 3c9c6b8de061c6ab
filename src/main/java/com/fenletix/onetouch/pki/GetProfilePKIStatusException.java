/*
 * Checked exception carrying the message of a failed PKI status check.
 */
package com.fenletix.onetouch.pki;

public class GetProfilePKIStatusException extends Exception 
{
    public GetProfilePKIStatusException(String message)
    {
        super(message);
    }
}

/*
 * Checked exception for a failed server deletion of a PKI profile, with optional cause.
 */
package com.fenletix.onetouch.pki;

public class DeleteProfilePKIException extends Exception {

    public DeleteProfilePKIException(String message){
        super(message);
    }

    public DeleteProfilePKIException(String message, Exception e){
        super(message,e);
    }
}

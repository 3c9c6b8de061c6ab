/*
 * Checked exception for a failed assignment confirmation, optionally wrapping its cause.
 */
package com.fenletix.onetouch.pki;

public class ConfirmAssignmentException extends Exception {

    public ConfirmAssignmentException(String message){
        super(message);
    }

    public ConfirmAssignmentException(String message, Exception e){
        super(message,e);
    }
}

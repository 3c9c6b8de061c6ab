/*
 * Unchecked exception for failures while connecting to or fetching an assignment.
 */
package com.fenletix.onetouch.pki;

public class ConnectToAssignmentException extends RuntimeException {

    public ConnectToAssignmentException(String message, Exception e){
        super(message,e);
    }

    public ConnectToAssignmentException(String message){
        super(message);
    }
}

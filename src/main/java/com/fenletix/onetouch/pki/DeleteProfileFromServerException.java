/*
 * Unchecked exception wrapping the failure of a batch server deletion.
 */
package com.fenletix.onetouch.pki;

public class DeleteProfileFromServerException extends RuntimeException{

    public DeleteProfileFromServerException(String message, Exception e){
        super(message,e);
    }
}

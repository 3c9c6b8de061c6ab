/*
 * Checked exception that AES throws for a bad key size or for any wrapped cipher failure.
 */
package com.fenletix.commons.crypto;

public class AESException extends Exception {
    public AESException(String message) {
        super(message);
    }

    public AESException(String message, Exception cause) {
        super(message, cause);
    }
}

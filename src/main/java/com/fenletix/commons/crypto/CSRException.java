/*
 * Checked exception that CSR throws when it cannot create a request or read its public key.
 */
package com.fenletix.commons.crypto;

public class CSRException extends Exception {
    public CSRException(String message) {
        super(message);
    }

    public CSRException(String message, Exception cause) {
        super(message, cause);
    }
}

/*
 * Checked exception signalling that resynchronizing a token's counter or clock failed.
 */
package com.fenletix.commons.oath;

public class SynchronizationFailedException extends Exception {
    public SynchronizationFailedException(String message) {
        super(message);
    }
}

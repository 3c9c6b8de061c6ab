/*
 * Checked failure from StorageEncryptionAndroid that keeps the original exception as its cause.
 */
package com.fenletix.onetouch.storage;

public class StorageEncryptionAndroidException extends Exception {

    public StorageEncryptionAndroidException(String message, Exception e) {
        super(message, e);
    }
}

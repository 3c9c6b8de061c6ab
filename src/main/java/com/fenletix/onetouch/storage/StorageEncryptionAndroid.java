/*
 * Turns a string into Base64 text and back. For the PLAIN and EXTENDED modes the text is wrapped
 * in six nested EncryptedBinaryData layers, keyed by the app password, three device UUIDs, the
 * Android ID and a caller password. encrypt applies the layers from the app password outward to
 * the password, and decrypt peels them in exactly the opposite order, so the two sequences must
 * change together. A value must be decrypted with the same mode, factors and password it was
 * encrypted with, and every failure is wrapped as StorageEncryptionAndroidException.
 */
package com.fenletix.onetouch.storage;

import com.fenletix.commons.crypto.EncryptedBinaryData;
import com.fenletix.commons.crypto.EncryptedBinaryDataException;
import com.fenletix.commons.util.Base64;
import com.fenletix.onetouch.profile.EncryptionMode;

public class StorageEncryptionAndroid {

    /**
     * The password-less overloads use this as the outermost key, so their output can be read only
     * through the matching password-less decrypt or by passing this same value.
     */
    public static final String NO_PASSWORD = "938bf60a-71d8-4fab-bfb3-c053db743ea6";

    public static String encrypt(String data, EncryptionMode encryptionMode, EncryptionFactors encryptionFactors) throws StorageEncryptionAndroidException {
        return encrypt(data, NO_PASSWORD, encryptionMode, encryptionFactors);
    }

    public static String encrypt(String data, String password, EncryptionMode encryptionMode, EncryptionFactors encryptionFactors) throws StorageEncryptionAndroidException {
        try {
            // getBytes uses the platform default charset, which matches the new String(bytes) in
            // decrypt.
            byte[] byteData = data.getBytes();
            if (encryptionMode == EncryptionMode.PLAIN) {
                byteData = encryptWithPassword(byteData, encryptionFactors.appPassword);
                byteData = encryptWithPassword(byteData, encryptionFactors.deviceUUIDSharedPreferences);
                byteData = encryptWithPassword(byteData, encryptionFactors.deviceUUIDFile);
                byteData = encryptWithPassword(byteData, encryptionFactors.deviceUUIDSqlite);
                byteData = encryptWithPassword(byteData, encryptionFactors.androidId);
                byteData = encryptWithPassword(byteData, password);
            } else if (encryptionMode == EncryptionMode.EXTENDED) {
                byteData = encryptWithPassword(byteData, encryptionFactors.appPassword);
                byteData = encryptWithPassword(byteData, encryptionFactors.deviceUUIDSharedPreferences);
                byteData = encryptWithPassword(byteData, encryptionFactors.deviceUUIDFile);
                byteData = encryptWithPassword(byteData, encryptionFactors.deviceUUIDSqlite);
                byteData = encryptWithPassword(byteData, encryptionFactors.androidId);
                byteData = encryptWithPassword(byteData, password);
            }
            // Base64 makes the result plain text, which StorageAndroidPKIData then writes with
            // writeUTF.
            return Base64.encode(byteData);
        } catch (Exception e) {
            throw new StorageEncryptionAndroidException(e.getMessage(), e);
        }
    }

    public static String decrypt(String data, EncryptionMode encryptionMode, EncryptionFactors encryptionFactors) throws StorageEncryptionAndroidException {
        return decrypt(data, NO_PASSWORD, encryptionMode, encryptionFactors);
    }

    public static String decrypt(String data, String password, EncryptionMode encryptionMode, EncryptionFactors encryptionFactors) throws StorageEncryptionAndroidException {
        try {
            byte[] bytes = Base64.decode(data);
            if (encryptionMode == EncryptionMode.PLAIN) {
                // Layers come off last-in first-out: encrypt added the password last, so it is
                // removed first, and the app password, added first, is removed last.
                bytes = decryptWithPassword(bytes, password);
                bytes = decryptWithPassword(bytes, encryptionFactors.androidId);
                bytes = decryptWithPassword(bytes, encryptionFactors.deviceUUIDSqlite);
                bytes = decryptWithPassword(bytes, encryptionFactors.deviceUUIDFile);
                bytes = decryptWithPassword(bytes, encryptionFactors.deviceUUIDSharedPreferences);
                bytes = decryptWithPassword(bytes, encryptionFactors.appPassword);
            } else if (encryptionMode == EncryptionMode.EXTENDED) {
                bytes = decryptWithPassword(bytes, password);
                bytes = decryptWithPassword(bytes, encryptionFactors.androidId);
                bytes = decryptWithPassword(bytes, encryptionFactors.deviceUUIDSqlite);
                bytes = decryptWithPassword(bytes, encryptionFactors.deviceUUIDFile);
                bytes = decryptWithPassword(bytes, encryptionFactors.deviceUUIDSharedPreferences);
                bytes = decryptWithPassword(bytes, encryptionFactors.appPassword);
            }
            return new String(bytes);
        } catch (Exception e) {
            throw new StorageEncryptionAndroidException(e.getMessage(), e);
        }
    }

    private static byte[] encryptWithPassword(byte[] data, String password) throws EncryptedBinaryDataException {
        // The key is the string's default-charset bytes, so each factor must have the same
        // characters on encrypt and decrypt.
        return EncryptedBinaryData.encrypt(data, password.getBytes());
    }

    private static byte[] decryptWithPassword(byte[] data, String password) throws EncryptedBinaryDataException {
        return EncryptedBinaryData.decrypt(data, password.getBytes());
    }
}

/*
 * Encrypts a byte array under a password so that decryption can detect a wrong password or altered
 * data. encrypt draws a fresh random salt and IV for every call and derives an AES-128 key from
 * the password and salt. It then appends a SHA-256 hash of the data and encrypts the result with
 * AES. decrypt reads the salt and IV back from fixed offsets, derives the same key, decrypts and
 * checks the trailing hash before returning the data.
 */
package com.fenletix.commons.crypto;

import com.fenletix.commons.util.ByteArray;
import com.fenletix.commons.util.Randomizer;

public class EncryptedBinaryData {
    /**
     * All sizes are in bytes. DATA_HASH_LENGTH matches a SHA-256 digest, and KEY_LENGTH gives the
     * 16-byte key that AES requires.
     */
    private static final int DATA_HASH_LENGTH = 32;
    private static final int IV_LENGTH = 16;
    private static final int SALT_LENGTH = 16;
    private static final int KEY_LENGTH = 16;

    // Output layout: salt | iv | AES(data | sha256(data))
    public static byte[] encrypt(byte[] data, byte[] password) throws EncryptedBinaryDataException {
        try {
            byte[] salt = Randomizer.createRandomByteArray(SALT_LENGTH);
            byte[] iv = Randomizer.createRandomByteArray(IV_LENGTH);

            byte[] key = createPasswordHash(password, salt);

            byte[] dataHash = createDataHash(data);
            // The hash is inside the ciphertext, so it can only be read and checked with the right
            // key.
            data = ByteArray.concat(data, dataHash);

            byte[] encryptedData = AES.encrypt(key, data, iv);

            byte[] saltAndIv = ByteArray.concat(salt, iv);
            // For example, 10 bytes of data plus a 32-byte hash make 42 bytes, which AES pads to
            // 48. Adding the 32 bytes of salt and IV gives 80 bytes in total.
            return ByteArray.concat(saltAndIv, encryptedData);

        } catch (AESException e) {
            throw new EncryptedBinaryDataException(e.getMessage(), e);
        }
    }

    public static byte[] decrypt(byte[] dataToDecrypt, byte[] password) throws EncryptedBinaryDataException {
        try {
            byte[] salt = ByteArray.subArray(dataToDecrypt, 0, SALT_LENGTH);
            byte[] iv = ByteArray.subArray(dataToDecrypt, SALT_LENGTH, IV_LENGTH);
            byte[] key = createPasswordHash(password, salt);
            // Salt and IV come from offsets 0 and 16, and the ciphertext is everything from byte
            // 32 on.
            dataToDecrypt = ByteArray.subArray(dataToDecrypt, SALT_LENGTH + IV_LENGTH, dataToDecrypt.length - SALT_LENGTH - IV_LENGTH);

            // A wrong password usually fails here with a padding error. If the padding happens to
            // look valid, the hash comparison below still rejects the result.
            byte[] decryptedData = AES.decrypt(key, dataToDecrypt, iv);

            // At least 32 bytes must remain, or there is no room for the trailing hash.
            if (decryptedData.length < DATA_HASH_LENGTH)
                throw new EncryptedBinaryDataException("Decrypted data to short");
            byte[] data = ByteArray.subArray(decryptedData, 0, decryptedData.length - DATA_HASH_LENGTH);
            byte[] dataHash = ByteArray.subArray(decryptedData, decryptedData.length - DATA_HASH_LENGTH, DATA_HASH_LENGTH);
            if (!ByteArray.equals(dataHash, createDataHash(data)))
                throw new EncryptedBinaryDataException("Incorrect data hash");

            return data;

        } catch (AESException e) {
            throw new EncryptedBinaryDataException(e.getMessage(), e);
        }
    }

    /**
     * The key is one SHA-256 pass over the password followed by the salt, cut to its first 16
     * bytes. A new salt on every encrypt gives a different key for the same password.
     */
    private static byte[] createPasswordHash(byte[] password, byte[] salt) {
        byte[] passwordAndSalt = ByteArray.concat(password, salt);
        byte[] hashedPasswordAndSalt = Hash.sha256(passwordAndSalt);

        return ByteArray.subArray(hashedPasswordAndSalt, 0, KEY_LENGTH);
    }

    private static byte[] createDataHash(byte[] data) {
        return Hash.sha256(data);
    }
}

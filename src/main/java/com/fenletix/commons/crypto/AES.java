/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS5 padding through the standard
 * javax.crypto Cipher, using a key and IV that the caller supplies. Both methods reject any key
 * length other than 16 bytes before building the cipher. They wrap every cipher failure, such as
 * an IV that is not 16 bytes or bad padding on decrypt, in AESException.
 */
package com.fenletix.commons.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {
    public static byte[] encrypt(byte[] keyBytes, byte[] data, byte[] ivBytes) throws AESException {
        // Only 128-bit keys pass this check. A 24- or 32-byte key, which AES itself supports,
        // still fails here, and the message reports the actual length.
        if (keyBytes.length != 16) throw new AESException("Illegal key size " + keyBytes.length + ", expected 16");

        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            // Output is padded up to the next multiple of 16 bytes. For example, 20 bytes of data
            // give 32 bytes, and exactly 16 bytes also give 32 because a whole padding block is
            // added.
            return cipher.doFinal(data);

        } catch (Exception e) {
            throw new AESException("Exception " + e, e);
        }
    }

    public static byte[] decrypt(byte[] keyBytes, byte[] data, byte[] ivBytes) throws AESException {
        if (keyBytes.length != 16) throw new AESException("Illegal key size " + keyBytes.length + ", expected 16");

        try {
            IvParameterSpec iv = new IvParameterSpec(ivBytes);
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            // A wrong key, a wrong IV or truncated input typically fails here with a padding or
            // block-size error, which the catch below turns into AESException.
            return cipher.doFinal(data);

        } catch (Exception e) {
            throw new AESException("Exception " + e, e);
        }
    }
}

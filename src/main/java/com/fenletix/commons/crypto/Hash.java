/*
 * Computes MD5, SHA-1, SHA-256 or SHA-512 digests of a byte array through
 * java.security.MessageDigest, getting a new digest instance on every call. An unknown algorithm
 * name passed to hash is thrown as the unchecked HashException, so callers need no try block.
 */
package com.fenletix.commons.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Hash {
    public static byte[] md5(byte[] data) {
        return hash("MD5", data);
    }

    public static byte[] sha1(byte[] data) {
        return hash("SHA-1", data);
    }

    public static byte[] sha256(byte[] data) {
        return hash("SHA-256", data);
    }

    public static byte[] sha512(byte[] data) {
        return hash("SHA-512", data);
    }

    public static byte[] hash(String algorithm, byte[] data) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            messageDigest.reset();
            messageDigest.update(data);
            return messageDigest.digest();

        } catch (NoSuchAlgorithmException e) {
            throw new HashException("Invalid hash algorithm " + algorithm, e);
        }
    }
}

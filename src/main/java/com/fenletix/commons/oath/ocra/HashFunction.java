package com.fenletix.commons.oath.ocra;

/**
 * Hash function. The default hash function is CryptoFunction.DEFAULT_HASH_FUNCTION.
 */
public enum HashFunction {

    SHA1,
    SHA256,
    SHA512;

    /**
     * These are the output sizes in bytes of each digest: 160, 256 and 512 bits.
     */
    public static final int KEY_LEN_SHA1 = 20;
    public static final int KEY_LEN_SHA256 = 32;
    public static final int KEY_LEN_SHA512 = 64;

    /**
     * Get an HMAC representation of the Hash function
     *
     * @return an HMAC representation of the Hash function
     */
    public String toHmac() {
        // The constant name is appended as it stands, e.g. SHA256 gives "HmacSHA256", which
        // matches the JCA Mac algorithm names.
        return String.format("Hmac%s", this);
    }

    /**
     * Calculates the key length in bytes of the hash function
     *
     * @return the length of the key in bytes
     */
    public int keyLengthInBytes() {
        if (this == HashFunction.SHA1) {
            return KEY_LEN_SHA1;
        } else if (this == HashFunction.SHA256) {
            return KEY_LEN_SHA256;
        } else {
            // Any other constant falls to this branch, so a new enum value would silently get 64.
            return KEY_LEN_SHA512;
        }
    }
}

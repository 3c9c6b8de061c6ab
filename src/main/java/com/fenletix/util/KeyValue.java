/*
 * Holds one form field as URL-encoded key=value text. The value is either the given string, the
 * Base64 of some bytes, or the Base64 of their SHA-256 digest. Each factory rejects a null or
 * empty key and treats a null value as empty text or empty bytes.
 */
package com.fenletix.util;

import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.util.Base64;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.commons.util.URLCoder;

public class KeyValue {
    private String key;
    private String value;

    /**
     * Private so that instances come only from the factories, which enforce the key and value
     * rules.
     */
    private KeyValue() {}

    public static KeyValue create(String key, String value) {
        if (StringUtils.isEmptyOrNull(key))
            throw new RuntimeException("Key can not be empty or null");


        if (value == null)
            value = "";

        KeyValue keyValue = new KeyValue();
        keyValue.key = key;
        keyValue.value = value;

        return keyValue;
    }

    public static KeyValue createBase64(String key, byte[] value) {
        if (StringUtils.isEmptyOrNull(key))
            throw new RuntimeException("Key can not be empty or null");

        if (value == null)
            value = new byte[0];

        KeyValue keyValue = new KeyValue();
        keyValue.key = key;
        keyValue.value = Base64.encode(value);

        return keyValue;
    }

    public static KeyValue createSha256Base64(String key, byte[] value) {
        if (StringUtils.isEmptyOrNull(key))
            throw new RuntimeException("Key can not be empty or null");

        if (value == null)
            value = new byte[0];

        // Null input was replaced by an empty array above, so a missing value still yields the
        // digest of empty input rather than an empty string.
        value = Hash.sha256(value);

        KeyValue keyValue = new KeyValue();
        keyValue.key = key;
        keyValue.value = Base64.encode(value);

        return keyValue;
    }

    @Override
    public String toString() {
        // Both sides are encoded by URLCoder, so reserved characters in either cannot break the
        // "&" and "=" structure built by FormString.
        return URLCoder.encode(key) + "="
                + URLCoder.encode(value);
    }
}

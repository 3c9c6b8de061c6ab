package com.fenletix.commons.util;

/**
 * Standard base64 (with padding, no line breaks) and unpadded base64url for JWT parts.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Whitespace is dropped first; invalid input throws IllegalArgumentException.
     */
    public static byte[] decode(String data) {
        // The basic decoder rejects spaces and line breaks, so wrapped input is stripped first.
        return java.util.Base64.getDecoder().decode(data.replaceAll("\\s", ""));
    }

    public static String encodeUrl(byte[] data) {
        // URL alphabet without '='; decodeUrl accepts input with or without padding.
        return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    public static byte[] decodeUrl(String data) {
        return java.util.Base64.getUrlDecoder().decode(data);
    }
}

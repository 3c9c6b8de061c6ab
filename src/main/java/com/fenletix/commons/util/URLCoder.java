/*
 * Encodes and decodes text with URLEncoder and URLDecoder in UTF-8, and returns null for null
 * input.
 */
package com.fenletix.commons.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * UTF-8 x-www-form-urlencoded; null stays null.
 */
public class URLCoder {
    public static String encode(String s) {
        try {
            return s == null ? null : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this checked exception is rethrown
            // unchecked rather than declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A malformed escape throws IllegalArgumentException.
     */
    public static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

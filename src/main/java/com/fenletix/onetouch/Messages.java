package com.fenletix.onetouch;

/**
 * Error messages for server answers (plain Java, no Context).
 */
public class Messages {

    public static String errorMessageInvalidResponseCode(int statusCode) {
        // For example, 404 gives "Response code was 404, expected 200".
        return "Response code was " + statusCode + ", expected 200";
    }

}

/*
 * Checked exception that OtpAuthParser throws for unparseable key URIs or unsupported tokens.
 */
package com.fenletix.commons.oath.otpauth;

public class OtpAuthParserException extends Exception {
    public OtpAuthParserException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure, such as a NumberFormatException, as cause.
     */
    public OtpAuthParserException(String message, Exception e) {
        super(message, e);
    }
}

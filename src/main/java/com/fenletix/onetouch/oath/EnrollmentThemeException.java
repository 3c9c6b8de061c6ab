/*
 * Unchecked exception whose message becomes the enrollment warning when a theme fails.
 */
package com.fenletix.onetouch.oath;

public class EnrollmentThemeException extends RuntimeException
{
    public EnrollmentThemeException(String message)
    {
        super(message);
    }
}

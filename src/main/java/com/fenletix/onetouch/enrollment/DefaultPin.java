package com.fenletix.onetouch.enrollment;

/**
 * @Description : This class is used to store ONETOUCH Profile default PIN value
 */

public class DefaultPin {
    /**
     * Shared constant value for the default PIN.
     */
    public static final String DEFAULT_PIN = "1234567890";
}

/*
 * Checked exception for command URLs with a bad scheme, command or parameter.
 */
package com.fenletix.onetouch.enrollment;

public class CommandUrlException extends Exception {

    public CommandUrlException(String message) {
        super(message);
    }
}

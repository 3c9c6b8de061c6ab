/*
 * Checked exception raised when a form string cannot be built; it carries only a message.
 */
package com.fenletix.onetouch.pki;

public class AssignmentFormStringException extends Exception {
    public AssignmentFormStringException(String str) {
        super(str);
    }
}

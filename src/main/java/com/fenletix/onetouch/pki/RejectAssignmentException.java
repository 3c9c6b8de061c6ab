/*
 * Checked exception raised by RejectAssignment when the rejection request fails or returns a
 * status other than OK.
 */
package com.fenletix.onetouch.pki;

public class RejectAssignmentException extends Exception {

	public RejectAssignmentException(String message) {
		super(message);
	}
	
	public RejectAssignmentException(String message, Exception e) {
		super(message, e);
	}
}

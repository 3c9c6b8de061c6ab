/*
 * Checked exception raised when an enrollment message cannot be fetched or parsed.
 */
package com.fenletix.onetouch.enrollment;

public class GetMessageException extends Exception {
	public GetMessageException(String message) {
		super(message);
	}
	public GetMessageException(String message, Exception e) {
		super(message, e);
	}
}

/*
 * Unchecked exception thrown by PKIMessageParser, so callers are not forced to catch it.
 */
package com.fenletix.onetouch.pki.messages;

public class PKIMessageParserException extends RuntimeException {

	public PKIMessageParserException(String message) {
		super(message);
	}
	
	public PKIMessageParserException(String message, Exception e) {
		super(message, e);
	}
}

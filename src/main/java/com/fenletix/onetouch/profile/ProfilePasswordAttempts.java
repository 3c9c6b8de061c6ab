/*
 * Count of consecutive wrong unlock attempts, raised by Profile.registerIncorrectAttempt and reset
 * to zero by registerCorrectAttempt.
 */
package com.fenletix.onetouch.profile;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class ProfilePasswordAttempts {
	
	public int password_attempts = 0;
	
	public static ProfilePasswordAttempts parseJson(byte[] json) throws JsonParserException {
		return new JsonParser().parse(json, ProfilePasswordAttempts.class);
	}
	
	public String toJson() throws JsonParserException {
		return new JsonParser().toJson(this);
	}
}

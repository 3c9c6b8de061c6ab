/*
 * Message whose only content is its type, "profile-not-found". PKIMessageParser checks for that
 * type before parsing the bytes into this class.
 */
package com.fenletix.onetouch.pki.messages;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class ProfileNotFoundMessage extends PKIMessage {

	public static final String MESSAGE_TYPE = "profile-not-found";
	public String type = MESSAGE_TYPE;
	
	public static ProfileNotFoundMessage parseJson(byte[] bytes) throws JsonParserException {
		return new JsonParser().parse(bytes, ProfileNotFoundMessage.class);
	}
	
	public String toJson() throws JsonParserException {
		return new JsonParser().toJson(this);
	}
}

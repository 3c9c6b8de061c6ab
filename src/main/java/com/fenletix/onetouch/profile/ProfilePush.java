/*
 * Push registration data: a sender id, url and token, each defaulting to an empty string, with
 * JSON conversion in both directions.
 */
package com.fenletix.onetouch.profile;

import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;

public class ProfilePush {
	
	public String sender_id = "";
	public String url = "";
	public String token = "";
	
	public static ProfilePush parseJson(byte[] json) throws JsonParserException {
		return new JsonParser().parse(json, ProfilePush.class);
	}
	
	public String toJson() throws JsonParserException {
		return new JsonParser().toJson(this);
	}
}

/*
 * Profile of type "pki" with a server url and an optional actions_url. Its storage file name is
 * derived from its id and url.
 */
package com.fenletix.onetouch.profile;

import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.HEX;

public class ProfilePKI extends Profile {

	public static final String TYPE = "pki"; 
	
	public String url = "";
	public String actions_url = null;
	
	public ProfilePKI() {
		this.type = TYPE;
	}

	public static ProfilePKI parseJson(byte[] bytes) throws JsonParserException {
		return new JsonParser().parse(bytes, ProfilePKI.class);
	}
	
	public String toJson() throws JsonParserException {
		return new JsonParser().toJson(this);
	}

	@Override
	public String getFileNameHash() {
		// Hex of the SHA-256 of "id:url", so two profiles with the same id and url map to the same
		// name.
		return HEX.toHex(Hash.sha256((this.id+":"+this.url).getBytes()));
	}
}

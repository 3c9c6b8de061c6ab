/*
 * Profile of type "oath" whose storage file name is derived from its username and issuer.
 */
package com.fenletix.onetouch.profile;

import com.fenletix.commons.crypto.Hash;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.HEX;

public class ProfileOATH extends Profile {

	public static final String TYPE = "oath"; 
	
	public ProfileOATH() {
		this.type = TYPE;
	}

	public static ProfileOATH parseJson(byte[] bytes) throws JsonParserException {
		return new JsonParser().parse(bytes, ProfileOATH.class);
	}
	
	public String toJson() throws JsonParserException {
		return new JsonParser().toJson(this);
	}

	@Override
	public String getFileNameHash() {
		// Hex of the SHA-256 of "username:issuer"; for example, username "user" and issuer "X"
		// hash the text "user:X". Changing either field changes the name.
		return HEX.toHex(Hash.sha256((this.username+":"+this.issuer).getBytes()));
	}
}

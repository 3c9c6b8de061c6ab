/*
 * Holds a list of profiles under the JSON key "array" and converts it to and from JSON. Reading
 * goes through ProfilePKIListDeserializer, so each element becomes the Profile subtype named by
 * its own type field.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;

import java.util.ArrayList;
import java.util.List;

@JsonDeserialize(using = ProfilePKIListDeserializer.class)
public class ProfilePKIList {
	/**
	 * Public and reassignable. The list constructor stores the caller's list itself, so later
	 * changes through either reference are shared.
	 */
	public List<Profile> array = new ArrayList<Profile>();
	
	public ProfilePKIList() {
		
	}
	
	public ProfilePKIList(ProfilePKI profilePKI) {
		this.array.add(profilePKI);
	}
	
	public ProfilePKIList(List<Profile> profiles) {
		this.array = profiles;
	}
	
	public static ProfilePKIList parseJson(byte[] json) throws JsonParserException {
		return new JsonParser().parse(json, ProfilePKIList.class);
	}
	
	public String toJson() throws JsonParserException {
		return new JsonParser().toJson(this);
	}

}

/*
 * Reads a ProfilePKIList from JSON by loading the whole document as a tree and taking its "array"
 * member. Each element is written back to text and handed to Profile.parseJson, which picks the
 * subclass.
 */
package com.fenletix.onetouch.pki;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fenletix.onetouch.profile.Profile;

import java.io.IOException;

class ProfilePKIListDeserializer extends JsonDeserializer<ProfilePKIList> {

	@Override
	public ProfilePKIList deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
		ProfilePKIList profileList = new ProfilePKIList();
		ObjectCodec oc = jp.getCodec();
		JsonNode node = oc.readTree(jp);

		JsonNode arrayNode = node.get("array");
		
		// A document without "array" yields an empty list rather than an error. An element with an
		// unknown type makes Profile.parseJson throw, which aborts the whole read.
		if (arrayNode != null) {
			for (JsonNode jsonNode : arrayNode) {
				Profile profile = Profile.parseJson(jsonNode.toString().getBytes());
				profileList.array.add(profile);				
			}
		}
		
		return profileList;
	}

}

/*
 * Base profile data shared by the PKI and OATH kinds, plus counting of wrong unlock attempts
 * against the limit in its ProfileLock. parseJson reads the type field and builds the matching
 * subclass. compareTo orders profiles by issuer, then by username.
 */
package com.fenletix.onetouch.profile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenletix.commons.json.JsonParser;
import com.fenletix.commons.json.JsonParserException;
import com.fenletix.commons.util.StringUtils;
import com.fenletix.util.TrueFalse;

public abstract class Profile implements Comparable<Profile> {
	/**
	 * Warning threshold: once attemptsLeft falls to this value or lower,
	 * shouldShowIncorrectAttempt turns true.
	 */
	private static final int SHOW_ATTEMPTS_LEFT = 3;
	public String type;
	public String id = "";
	public String parent_id = "";
	public String username = "";
	public String issuer = "";
	public TrueFalse issuer_exclusive = TrueFalse.FALSE;
	public ProfileLock lock = new ProfileLock();
	public ProfilePasswordAttempts password_attempts = new ProfilePasswordAttempts();
	
	@JsonIgnore
	public void registerIncorrectAttempt() {
		password_attempts.password_attempts++;
	}
	
	@JsonIgnore
	public void registerCorrectAttempt() {
		password_attempts.password_attempts = 0;
	}
	
	@JsonIgnore
	public boolean shouldShowIncorrectAttempt() {
		return attemptsLeft() <= SHOW_ATTEMPTS_LEFT;
	}
	
	@JsonIgnore
	public int attemptsLeft() {
		// Fallback limit used when lock.incorrect_attempts is not a number; for example, "abc"
		// gives 5 allowed attempts.
		int attemptsAllowed = 5;
		
		try {
			attemptsAllowed = Integer.parseInt(this.lock.incorrect_attempts);
		} catch (Exception e) {
		}
		
		// Clamped at zero. With a limit of 5 and 3 wrong attempts this gives 2, which also
		// triggers the warning. With 7 wrong attempts it gives 0, not -2, and shouldEraseData
		// turns true.
		return Math.max(attemptsAllowed - password_attempts.password_attempts, 0);
	}
	
	@JsonIgnore
	public boolean shouldEraseData() {
		return attemptsLeft() <= 0;
	}
	
	@JsonIgnore
	public boolean isIssuerEqual(Profile profile) {
		return StringUtils.equals(this.issuer, profile != null ? profile.issuer : null);
	}

	@JsonIgnore
	public boolean isUsernameEqual(Profile profile) {
		return StringUtils.equals(this.username, profile != null ? profile.username : null);
	}

	@JsonIgnore
	public boolean isIssuerAndUsernameEqual(Profile profile) {
		return isIssuerEqual(profile) && isUsernameEqual(profile);
	}
	
	public String toJson() throws JsonParserException {
		return new JsonParser().toJson(this);
	}
	
	public static Profile parseJson(byte[] profileBytes) throws JsonParserException {
		// Parsed as ProfilePKI only to learn the type. The bytes are then parsed again into the
		// class that type names, and an unknown type throws.
		ProfilePKI profilePKI = new JsonParser().parse(profileBytes, ProfilePKI.class);
		
		if (ProfilePKI.TYPE.equals(profilePKI.type)) {
			return new JsonParser().parse(profileBytes, ProfilePKI.class);
		} else if (ProfileOATH.TYPE.equals(profilePKI.type)) {
			return new JsonParser().parse(profileBytes, ProfileOATH.class);
		} else {
			throw new RuntimeException("Unknown type: " + profilePKI.type);
		}
	}

	@Override
	public int compareTo(Profile profile) {
		// Issuer decides first and username breaks ties, so issuer "A" sorts before "B" whatever
		// the usernames. Null values go through StringUtils.preventNull.
		int result =  StringUtils.preventNull(this.issuer).compareTo(StringUtils.preventNull(profile.issuer));
		
		if (result != 0) {
			return result;
		}
		
		return StringUtils.preventNull(this.username).compareTo(StringUtils.preventNull(profile.username));
	}

	public abstract String getFileNameHash();
}

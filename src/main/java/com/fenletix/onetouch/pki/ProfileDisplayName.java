/*
 * Builds display text for a profile from its issuer and username, skipping any part that is null
 * or empty.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.commons.util.StringUtils;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfilePKI;

public class ProfileDisplayName 
{
	public static String get(Profile profile)
	{
		// Issuer "Example" and username "user1" give "Example (user1)". If both are missing, the
		// result is "???".
		if (!StringUtils.isEmptyOrNull(profile.username) && !StringUtils.isEmptyOrNull(profile.issuer))
			return profile.issuer + " (" + profile.username + ")";
		else if (!StringUtils.isEmptyOrNull(profile.username))
			return profile.username;
		else if (!StringUtils.isEmptyOrNull(profile.issuer))
			return profile.issuer;
		else
			return "???";
	}
	
	public static String getShort(ProfilePKI profile)
	{
		// The short form prefers the issuer and returns a single space rather than empty text when
		// both are missing.
		if (!StringUtils.isEmptyOrNull(profile.issuer))
			return profile.issuer;
		else if (!StringUtils.isEmptyOrNull(profile.username))
			return profile.username;
		else
			return " ";
	}
}

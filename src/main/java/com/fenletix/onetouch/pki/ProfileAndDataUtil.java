/*
 * Builds one ProfileAndData per stored PKI profile, in the order storage returns them, and looks
 * up each profile's authentication data from the same storage. No stored profiles gives an empty
 * list.
 */
package com.fenletix.onetouch.pki;

import com.fenletix.onetouch.profile.ProfilePKI;
import com.fenletix.onetouch.storage.Storage;

import java.util.ArrayList;
import java.util.List;

public class ProfileAndDataUtil 
{
	public static List<ProfileAndData> getFromStorage(Storage storage)
	{
		List<ProfileAndData> result = new ArrayList<ProfileAndData>();
		for (ProfilePKI profile : storage.getProfilesPKI())
		{
			ProfileAndData profileAndData = new ProfileAndData(profile, storage.getPKIDataForAuthentication(profile));
			result.add(profileAndData);
		}
		return result;
	}
}

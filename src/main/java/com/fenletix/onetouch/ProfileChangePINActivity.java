/*
 * Changes a profile's password or PIN through the base password activity in change mode.
 * navigateTo sends the profile as JSON along with its lock settings, and onCreate parses it back
 * and sets the title. The base class calls pinVerify with the current entry, which records the
 * attempt on the profile and saves it. It later calls pinChanged with the old and new values,
 * which rewrites the stored password on the profile and on its linked OATH profile and then opens
 * the confirmation screen.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.ToastHandler;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

public class ProfileChangePINActivity extends BasePasswordActivity
{
	// EXTRAS
	private static final String EXTRA_PROFILE = "profile";

	private Profile profile;
	private Storage storage;

	public static void navigateTo(Activity activity, Profile profile)
	{
		try
		{
			Intent intent = new Intent(activity, ProfileChangePINActivity.class);
			// The profile travels as a JSON string extra and is parsed again in onCreate.
			intent.putExtra(EXTRA_PROFILE, profile.toJson());
			addProfileLock(intent, profile.lock);
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			// Do nothing
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		storage = new StorageAndroid(this);
		setPinMode(PasswordMode.CHANGE_PASSWORD);

		try
		{
			String data = getIntent().getStringExtra(EXTRA_PROFILE);
			// If the extra is missing or cannot be parsed, the exception is swallowed and profile
			// stays null.
			profile = Profile.parseJson(data.getBytes());

			setTitle(AppString.changePassword(this, profile.lock));
		}
		catch (Exception e)
		{
			// Do nothing
		}
	}

	@Override
	public boolean pinVerify(String currentPIN)
	{
		if (storage.isPasswordCorrect(profile, currentPIN))
		{
			profile.registerCorrectAttempt();
			storage.putProfile(profile);
			return true;
		}
		else
		{
			// A wrong entry is counted and saved first; once the erase limit is reached the user
			// goes to deletion, and otherwise a toast may show the attempts left.
			profile.registerIncorrectAttempt();
			storage.putProfile(profile);
			if (profile.shouldEraseData())
			{
				DeleteProfileIncorrectAttemptsActivity.navigateTo(this, profile);
			}
			else if (profile.shouldShowIncorrectAttempt())
			{
				ToastHandler.show(this, AppString.getAttemptsLeftString(this, profile));
			}
			return false;
		}
	}

	@Override
	public void pinChanged(String currentPIN, String pin)
	{
		try
		{
			storage.changePassword(profile, currentPIN, pin);

			// Also change the password of the linked OATH profile
			Profile linkedOATHProfile = ProfileUtil.getLinkedOATHProfile(profile, storage.getProfilesOATH());
			if (linkedOATHProfile != null)
			{
				// Only an explicit FALSE skips the linked profile; TRUE or the optional value both
				// get the new password, changed from the same current one.
				if (linkedOATHProfile.lock.lock_required != TrueFalseOptional.FALSE)
				{
					storage.changePassword(linkedOATHProfile, currentPIN, pin);
				}
			}

			// Reached only when every change succeeded; any exception goes to the catch below
			// instead.
			ProfilePINChangedActivity.navigateTo(this, profile);
			finish();
		}
		catch (Exception e)
		{
			// Puts the old password back on the profile if only it was changed, and tells the user.
			try { storage.changePassword(profile, pin, currentPIN); } catch (Exception ignore) {}
			ToastHandler.show(this, getString(R.string.error_occured));
		}
	}
}

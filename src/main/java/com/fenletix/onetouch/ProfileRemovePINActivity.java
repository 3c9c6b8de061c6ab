/*
 * Removes a profile's password after the user enters it once. navigateTo sends the profile as JSON
 * with its lock settings, and onCreate parses it and titles the screen. pinVerify counts and saves
 * each attempt. pinCompleted resets the stored password to the default PIN on the profile, and on
 * its linked OATH profile unless that one's lock is FALSE, then opens the confirmation.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.ToastHandler;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.profile.ProfileUtil;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;
import com.fenletix.util.TrueFalseOptional;

public class ProfileRemovePINActivity extends BasePasswordActivity
{
	// EXTRAS
	private static final String EXTRA_PROFILE = "profile";

	private Profile profile;
	private Storage storage;

	public static void navigateTo(Activity activity, Profile profile)
	{
		try
		{
			Intent intent = new Intent(activity, ProfileRemovePINActivity.class);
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
		setPinMode(PasswordMode.ENTER_PASSWORD);

		try
		{
			String data = getIntent().getStringExtra(EXTRA_PROFILE);
			// A missing or broken extra leaves profile null, and the exception is ignored.
			profile = Profile.parseJson(data.getBytes());

			setTitle(AppString.removePassword(this, profile.lock));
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
			profile.registerIncorrectAttempt();
			storage.putProfile(profile);
			// After the limit of wrong attempts the user is sent to deletion; otherwise a toast
			// may show how many tries remain.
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
	public void pinCompleted(String currentPIN)
	{
		try
		{
			// Removing is done by changing to the default PIN instead of deleting the password.
			storage.changePassword(profile, currentPIN, DefaultPin.DEFAULT_PIN);

			// Also remove the password of the linked OATH profile
			Profile linkedOATHProfile = ProfileUtil.getLinkedOATHProfile(profile, storage.getProfilesOATH());
			if (linkedOATHProfile != null)
			{
				// Only FALSE skips the linked profile; TRUE or the optional value both get the
				// default PIN, changed from the same current password.
				if (linkedOATHProfile.lock.lock_required != TrueFalseOptional.FALSE)
				{
					storage.changePassword(linkedOATHProfile, currentPIN, DefaultPin.DEFAULT_PIN);
				}
			}

			// Reached only when both changes succeed; on any exception the screen stays open with
			// no message.
			ProfilePINRemovedActivity.navigateTo(this, profile);
			finish();
		}
		catch (Exception e)
		{
			// Do nothing
		}
	}
}

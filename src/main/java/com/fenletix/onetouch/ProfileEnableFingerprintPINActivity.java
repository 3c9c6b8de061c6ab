/*
 * First step of enabling fingerprint unlock: the user enters the profile's current password in
 * enter mode. pinVerify checks it against storage, records the attempt on the profile and saves it
 * every time. pinCompleted then hands the profile and the accepted password to the fingerprint
 * screen and closes this one.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.ToastHandler;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ProfileEnableFingerprintPINActivity extends BasePasswordActivity
{
	// EXTRAS
	private static final String EXTRA_PROFILE = "profile";

	private Profile profile;
	private Storage storage;

	public static void navigateTo(Activity activity, Profile profile)
	{
		try
		{
			Intent intent = new Intent(activity, ProfileEnableFingerprintPINActivity.class);
			intent.putExtra(EXTRA_PROFILE, profile.toJson());
			// The profile's lock settings go along as extras for the base password screen.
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
			profile = Profile.parseJson(data.getBytes());

			setTitle(getString(R.string.enable_fingerprint));
		}
		catch (Exception e)
		{
			// Do nothing
		}
	}

	@Override
	public boolean pinVerify(String pin)
	{
		if (storage.isPasswordCorrect(profile, pin))
		{
			profile.registerCorrectAttempt();
			storage.putProfile(profile);
			return true;
		}
		else
		{
			profile.registerIncorrectAttempt();
			storage.putProfile(profile);
			// Erasing comes before the toast: once the limit is reached the user goes to deletion
			// and no attempts-left message is shown.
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
	public void pinCompleted(String pin)
	{
		try
		{
			// The accepted password is passed on as an intent extra for the next screen to store.
			ProfileEnableFingerprintActivity.navigateTo(this, profile, pin);
			finish();
		}
		catch (Exception e)
		{
			// Do nothing
		}
	}
}

/*
 * Second step of enabling fingerprint unlock for a profile. It gets the profile as JSON and the
 * password already checked on the PIN screen as extras, then lets the base fingerprint activity
 * run the sensor check. On success the password is stored for the profile through
 * putFingerprintPassword and the enabled confirmation opens. On error a dialog is shown and the
 * screen stays open.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.Storage;
import com.fenletix.onetouch.storage.StorageAndroid;

public class ProfileEnableFingerprintActivity extends BaseFingerprintActivity
{
	// EXTRAS
	private static final String EXTRA_PROFILE = "profile";
	/**
	 * Extra key for the password string entered on the previous PIN screen.
	 */
	private static final String EXTRA_PASSWORD = "formData";

	private Profile profile;
	private String password;
	private Storage storage;

	public static void navigateTo(Activity activity, Profile profile, String password)
	{
		try
		{
			Intent intent = new Intent(activity, ProfileEnableFingerprintActivity.class);
			intent.putExtra(EXTRA_PROFILE, profile.toJson());
			intent.putExtra(EXTRA_PASSWORD, password);
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			Dialog.showError(activity, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.enable_fingerprint));

		try
		{
			storage = new StorageAndroid(this);

			profile = Profile.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
			password = getIntent().getStringExtra(EXTRA_PASSWORD);
		}
		catch (Exception e)
		{
			// Without a profile there is nothing to enable, so the screen closes after the dialog.
			Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, e.getMessage());
		}
	}

	@Override
	public void fingerprintSuccess()
	{
		storage.putFingerprintPassword(profile, password);
		ProfileFingerprintEnabledActivity.navigateTo(this);
		this.finish();
	}

	@Override
	public void fingerprintError(String message)
	{
		// A fixed message is shown; the detail passed in message is not displayed.
		Dialog.showError(this, R.style.MyAlertDialogStyle, getString(R.string.fingerprint_authentication_error_message));
	}
}

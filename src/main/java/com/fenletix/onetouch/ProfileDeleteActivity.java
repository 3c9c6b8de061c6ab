/*
 * Deletes a list of profiles both on the device and on the server behind a progress screen.
 * navigateTo packs the list as a ProfilePKIList JSON extra. onCreate parses it and starts
 * DeleteProfilesLocalAndFromServerASync with a connection, storage, challenge storage and this
 * activity as listener. The success callback is moved to the UI thread to open the done screen and
 * close this one, and onDestroy stops a running deletion.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.pki.DeleteProfilesLocalAndFromServerASync;
import com.fenletix.onetouch.pki.ProfilePKIList;
import com.fenletix.onetouch.profile.Profile;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;
import com.fenletix.onetouch.storage.StorageAndroid;

import java.util.ArrayList;
import java.util.List;

public class ProfileDeleteActivity extends BaseProgressActivity implements DeleteProfilesLocalAndFromServerASync.Listener
{
	// EXTRAS
	private static final String PROFILES = "profiles";

	/**
	 * Stays null if parsing fails before the task is built, which is why onDestroy checks it.
	 */
	private DeleteProfilesLocalAndFromServerASync deleteProfilesLocalAndFromServer = null;

	public static void navigateTo(Activity context, ArrayList<Profile> profiles)
	{
		try
		{
			Intent intent = new Intent(context, ProfileDeleteActivity.class);
			intent.putExtra(PROFILES, new ProfilePKIList(profiles).toJson());
			context.startActivity(intent);
		}
		catch (Exception e)
		{
			// The dialog message carries a tag that tells which step failed.
			Dialog.showErrorAndFinish(context, R.style.MyAlertDialogStyle, "ProfileDeleteProfilesActivity-1: " + e.getMessage());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setProgressText(getString(R.string.connecting));

		try
		{
			String data = getIntent().getStringExtra(PROFILES);
			ProfilePKIList profilePKIList = ProfilePKIList.parseJson(data.getBytes());
			deleteProfiles(profilePKIList.array);
		}
		catch (Exception e)
		{
			Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, "ProfileDeleteProfilesActivity-2: " + e.getMessage());
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (deleteProfilesLocalAndFromServer != null)
		{
			deleteProfilesLocalAndFromServer.stop();
		}
	}

	private void deleteProfiles(List<Profile> profiles)
	{
		deleteProfilesLocalAndFromServer = new DeleteProfilesLocalAndFromServerASync(
				ConnectionFactoryInstance.get(),
				new StorageAndroid(this),
				profiles,
				new ChallengeStorageAndroid(this),
				this);
		deleteProfilesLocalAndFromServer.start();
	}

	@Override
	public void deleteProfilesLocalAndFromServerSuccess()
	{
		// The listener may be called off the UI thread, so navigation and finish are posted to it.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ProfileDeleteDoneActivity.navigateTo(ProfileDeleteActivity.this);
				ProfileDeleteActivity.this.finish();
			}
		});
	}
}

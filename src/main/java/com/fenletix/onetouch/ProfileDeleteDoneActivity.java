/*
 * Success screen shown after profiles are deleted; onCreate fills the base success layout with the
 * app name and a deleted message.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ProfileDeleteDoneActivity extends BaseSuccessActivity
{
	public static void navigateTo(Activity activity)
	{
		try
		{
			Intent intent = new Intent(activity, ProfileDeleteDoneActivity.class);
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			// If the screen cannot be started, the error is only printed.
			System.out.println("ProfileDeletedDoneActivity E: " + e);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.app_name));
		setMessage(getString(R.string.profile_deleted));
	}
}

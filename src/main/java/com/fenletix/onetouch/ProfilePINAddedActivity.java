/*
 * Opens the shared success screen with password-added texts that AppString picks using the
 * profile's lock.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.onetouch.profile.Profile;

class ProfilePINAddedActivity
{
	public static void navigateTo(Activity activity, Profile profile)
	{
		BaseSuccessActivity.navigateTo(activity, AppString.passwordAdded(activity, profile.lock), AppString.addPassword(activity, profile.lock));
	}
}

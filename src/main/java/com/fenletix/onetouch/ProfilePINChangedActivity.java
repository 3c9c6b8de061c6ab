/*
 * Opens the shared success screen with password-changed texts that AppString picks using the
 * profile's lock.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.onetouch.profile.Profile;

class ProfilePINChangedActivity
{
	public static void navigateTo(Activity activity, Profile profile)
	{
		BaseSuccessActivity.navigateTo(activity, AppString.passwordChanged(activity, profile.lock), AppString.changePassword(activity, profile.lock));
	}
}

/*
 * Opens the shared success screen with password-removed texts that AppString picks using the
 * profile's lock.
 */
package com.fenletix.onetouch;

import android.app.Activity;

import com.fenletix.onetouch.profile.Profile;

class ProfilePINRemovedActivity
{
	public static void navigateTo(Activity activity, Profile profile)
	{
		BaseSuccessActivity.navigateTo(activity, AppString.passwordRemoved(activity, profile.lock), AppString.removePassword(activity, profile.lock));
	}
}

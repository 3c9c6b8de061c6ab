/*
 * Opens the shared success screen with the fingerprint enabled and enable fingerprint strings.
 */
package com.fenletix.onetouch;

import android.app.Activity;

class ProfileFingerprintEnabledActivity
{
	public static void navigateTo(Activity activity)
	{
		BaseSuccessActivity.navigateTo(activity, activity.getString(R.string.fingerprint_enabled), activity.getString(R.string.enable_fingerprint));
	}
}

/*
 * Opens the shared success screen with the fingerprint disabled and disable fingerprint strings.
 */
package com.fenletix.onetouch;

import android.app.Activity;

class ProfileFingerprintDisabledActivity
{
	public static void navigateTo(Activity activity)
	{
		BaseSuccessActivity.navigateTo(activity, activity.getString(R.string.fingerprint_disabled), activity.getString(R.string.disable_fingerprint));
	}
}

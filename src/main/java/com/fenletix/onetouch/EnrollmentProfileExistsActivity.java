/*
 * Asks whether to replace a profile that is already on the device, showing a message built from
 * the first enrolled profile. Yes deletes the existing profiles and continues the enrollment; no
 * deletes the newly enrolled profiles from the server and installs nothing.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.profile.Profile;

import java.util.ArrayList;

public class EnrollmentProfileExistsActivity extends BaseYesNoActivity {

    private static final String EXTRA_PROFILE = "profile";
    private EnrollmentResult enrollmentResult;

    public static void navigateTo(final Activity activity, final EnrollmentResult enrollmentResult) {
		try {
			final Intent intent = new Intent(activity, EnrollmentProfileExistsActivity.class);
			// The extra named profile holds the whole enrollment result as JSON.
			intent.putExtra(EXTRA_PROFILE, enrollmentResult.toJson());
			activity.startActivity(intent);
		} catch (final Exception e) {
			Dialog.showErrorAndFinish(activity, R.style.MyAlertDialogStyle, "Could not start activity EnrollmentProfileExistsActivity: " + e);
		}
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	try {
			enrollmentResult = EnrollmentResult.parseJson(getIntent().getStringExtra(EXTRA_PROFILE).getBytes());
			final ArrayList<Profile> profiles = enrollmentResult.getProfiles();
			// With an empty profile list, the base screen's message is left unchanged.
			if (profiles.size() > 0) {
				final String message = AppString.profileExists(this, profiles.get(0));
				setMessage(message);
			}
		} catch (final Exception e) {
			Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, "Could not start activity EnrollmentProfileExistsActivity-2: " + e);
		}
    }

    @Override
    protected void yesPressed() {
    	EnrollmentDeleteExistingProfilesActivity.navigateTo(this, enrollmentResult);
    	finish();
    }

    @Override
    protected void noPressed() {
    	// Declining still contacts the server, to remove what this enrollment created there.
    	EnrollmentDeleteEnrolledProfilesActivity.navigateTo(this, enrollmentResult);
    	finish();
    }

}

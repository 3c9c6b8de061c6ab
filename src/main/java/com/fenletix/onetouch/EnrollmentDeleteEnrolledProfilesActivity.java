/*
 * Handles the user declining to replace an existing profile. It rebuilds the enrollment result
 * from the JSON extra and runs a DeleteProfilesFromServerASync task over the result's PKI
 * profiles, authenticating with the result's PKI authentication data. On success it goes to the
 * done screen with an empty result, so nothing from this enrollment is saved locally, and
 * finishes.
 */
package com.fenletix.onetouch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenletix.android.util.Dialog;
import com.fenletix.onetouch.enrollment.DefaultPin;
import com.fenletix.onetouch.enrollment.EnrollmentResult;
import com.fenletix.onetouch.pki.DeleteProfilesFromServerASync;
import com.fenletix.onetouch.storage.ChallengeStorageAndroid;

public class EnrollmentDeleteEnrolledProfilesActivity extends BaseProgressActivity implements DeleteProfilesFromServerASync.Listener{

    private static final String ENROLLMENT_RESULT = "enrollmentresult";
    private EnrollmentResult enrollmentResult;

    public static void navigateTo(
		final Activity activity, final EnrollmentResult enrollmentResult
	) {
    	// Serialization or start failures show an error and finish the calling activity, not this
    	// one.
    	try {
	        final Intent intent = new Intent(activity, EnrollmentDeleteEnrolledProfilesActivity.class);
	        intent.putExtra(ENROLLMENT_RESULT, enrollmentResult.toJson());
	        activity.startActivity(intent);
    	} catch (final Exception e) {
    		Dialog.showErrorAndFinish(activity, R.style.MyAlertDialogStyle, "EnrollmentDeleteEnrolledProfilesActivity-1: " + e.getMessage());
    	}
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setProgressText(getString(R.string.connecting));
    	try {
			// The extra is required; a missing extra or bad JSON throws and ends in the error
			// dialog, which finishes this activity.
			enrollmentResult = EnrollmentResult.parseJson(getIntent().getStringExtra(ENROLLMENT_RESULT).getBytes());
			deleteProfiles();
		} catch (final Exception e) {
			Dialog.showErrorAndFinish(this, R.style.MyAlertDialogStyle, "EnrollmentDeleteEnrolledProfilesActivity-2: " + e.getMessage());
		}
    }

    private void deleteProfiles() {
		final DeleteProfilesFromServerASync task = new DeleteProfilesFromServerASync(
			ConnectionFactoryInstance.get(),
			enrollmentResult.getProfilesPKI(),
			enrollmentResult.getPKIDataForAuthentication(),
			new ChallengeStorageAndroid(this),
			this
		);
		task.start();
    }


	@Override
	public void deleteProfilesFromServerSuccess() {
		runOnUiThread(new Runnable() {
			public void run() {
				deleteProfilesFromServerSuccessOnUIThread();
			}
		});
	}

	private void deleteProfilesFromServerSuccessOnUIThread() {
		// A new, empty result is passed instead of the enrolled one, and nothing here touches the
		// profiles already stored on the device.
		EnrollmentDoneActivity.navigateTo(this, new EnrollmentResult(), DefaultPin.DEFAULT_PIN, false);
		finish();
	}
}
